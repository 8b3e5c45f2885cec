package tpv.caja;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * Lists the USB devices attached and returns the device name of the one chosen, by which
 * ImpresionUsbGenerica finds it again.
 */
public class BuscarUsbGenerica extends BuscarDispositivo {

	/** Put before the device name returned. */
	protected String prefijo() {
		return "";
	}

	@Override
	protected void Buscar() {
		UsbManager usb = (UsbManager) getSystemService(Context.USB_SERVICE);
		for (UsbDevice dispositivo : usb.getDeviceList().values()) {
			nombres.add(dispositivo.getProductName() + "\n" + dispositivo.getDeviceName());
			resultados.add(prefijo() + dispositivo.getDeviceName());
		}
	}
}
