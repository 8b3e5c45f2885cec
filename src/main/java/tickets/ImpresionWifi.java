package tickets;

import android.app.Activity;

/** Test page on a Rongta Wi-Fi printer at ip (port 9100). */
public class ImpresionWifi {

	public ImpresionWifi(Activity actividad, final String ip) {
		EscPos.imprimirPrueba(actividad, "Rongta " + ip, new EscPos.Envio() {
			@Override
			public void enviar(byte[] datos) throws Exception {
				EscPos.porTcp(ip, datos);
			}
		});
	}
}
