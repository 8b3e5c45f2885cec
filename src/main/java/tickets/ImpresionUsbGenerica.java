package tickets;

import android.app.Activity;

/** Test page on a USB ESC/POS printer of any make: the device that BuscarUsbGenerica returned. */
public class ImpresionUsbGenerica {

	public ImpresionUsbGenerica(final Activity actividad, final String dispositivo) {
		EscPos.imprimirPrueba(actividad, "USB", new EscPos.Envio() {
			@Override
			public void enviar(byte[] datos) throws Exception {
				EscPos.porUsb(actividad, dispositivo, datos);
			}
		});
	}
}
