package tickets;

import android.app.Activity;

/**
 * Test page on an Epson printer named by its target: "TCP:ip" (port 9100) or "USB:device", as
 * DiscoveryActivity returns it. A Wi-Fi printer saved from the settings screen keeps "TCP:" in its
 * address and Probar adds another, so every "TCP:" is taken off.
 */
public class ImpresionEpson {

	public ImpresionEpson(final Activity actividad, String destino) {
		if (destino.startsWith("USB:")) {
			final String dispositivo = destino.substring(4);
			EscPos.imprimirPrueba(actividad, "Epson", new EscPos.Envio() {
				@Override
				public void enviar(byte[] datos) throws Exception {
					EscPos.porUsb(actividad, dispositivo, datos);
				}
			});
		} else {
			final String ip = destino.replace("TCP:", "");
			EscPos.imprimirPrueba(actividad, "Epson " + ip, new EscPos.Envio() {
				@Override
				public void enviar(byte[] datos) throws Exception {
					EscPos.porTcp(ip, datos);
				}
			});
		}
	}
}
