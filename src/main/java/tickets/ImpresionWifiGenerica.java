package tickets;

import android.app.Activity;

/** Test page on a Wi-Fi ESC/POS printer of any make at ip (port 9100). */
public class ImpresionWifiGenerica {

	public ImpresionWifiGenerica(Activity actividad, final String ip) {
		EscPos.imprimirPrueba(actividad, "Wifi " + ip, new EscPos.Envio() {
			@Override
			public void enviar(byte[] datos) throws Exception {
				EscPos.porTcp(ip, datos);
			}
		});
	}
}
