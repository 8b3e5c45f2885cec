package tickets;

import android.app.Activity;

/** Test page on a Bluetooth ESC/POS printer of any make, at the address mac. */
public class ImpresionBtGenerica {

	public ImpresionBtGenerica(Activity actividad, final String mac) {
		EscPos.imprimirPrueba(actividad, "Bluetooth " + mac, new EscPos.Envio() {
			@Override
			public void enviar(byte[] datos) throws Exception {
				EscPos.porBluetooth(mac, datos);
			}
		});
	}
}
