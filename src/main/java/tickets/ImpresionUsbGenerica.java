package tickets;

import android.app.Activity;

/** Test page on a USB ESC/POS printer of any make: the device that BuscarUsbGenerica returned. */
public class ImpresionUsbGenerica {

	public ImpresionUsbGenerica(final Activity actividad, final String dispositivo) {
		EscPos.imprimirPrueba(actividad, "USB", datos -> EscPos.porUsb(actividad, dispositivo, datos));
	}
}
