package tpv.caja;

/**
 * Epson printer discovery, reached from the printer settings for Epson over USB: the USB devices
 * attached, each returned as the Epson target "USB:" + device name that ImpresionEpson takes.
 */
public class DiscoveryActivity extends BuscarUsbGenerica {

	@Override
	protected String prefijo() {
		return "USB:";
	}
}
