package tickets;

import android.app.Activity;

/** Test page on a Rongta USB printer: the first USB device attached. */
public class ImpresionUsb {

	public ImpresionUsb(final Activity actividad) {
		EscPos.imprimirPrueba(actividad, "Rongta USB", new EscPos.Envio() {
			@Override
			public void enviar(byte[] datos) throws Exception {
				EscPos.porUsb(actividad, null, datos);
			}
		});
	}
}
