/*
 * STAND-IN (not part of the app): a Wi-Fi (network) ESC/POS printer, for tests and local runs. A TCP listener on
 * 127.0.0.1 that records every byte it is sent, which a printer would print. Port given, 9100 (the printers' port)
 * by default; the user types its address (127.0.0.1) in the printer settings.
 *
 * In tests:   try (ImpresoraWifi impresora = new ImpresoraWifi()) { ... impresora.recibido(5000) ... }
 * Alone:      java stubs/servers/servidores/ImpresoraWifi.java [port]     (writes what it receives to stdout)
 */
package servidores;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ImpresoraWifi implements Closeable {

	private final ServerSocket servidor;
	private final ByteArrayOutputStream recibido = new ByteArrayOutputStream();
	private int trabajos = 0;
	private boolean eco = false;

	public ImpresoraWifi(int puerto) throws IOException {
		servidor = new ServerSocket();
		servidor.setReuseAddress(true);
		servidor.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto));
		Thread hilo = new Thread(this::atender, "ImpresoraWifi");
		hilo.setDaemon(true);
		hilo.start();
	}

	public ImpresoraWifi() throws IOException {
		this(9100);
	}

	private void atender() {
		while (!servidor.isClosed()) {
			try (Socket cliente = servidor.accept(); InputStream entrada = cliente.getInputStream()) {
				byte[] bloque = new byte[1024];
				int n;
				while ((n = entrada.read(bloque)) > 0) {
					synchronized (this) {
						recibido.write(bloque, 0, n);
					}
					if (eco) {
						System.out.write(bloque, 0, n);
						System.out.flush();
					}
				}
			} catch (IOException e) {
				// closed, or a client that went away: wait for the next one
			}
			synchronized (this) {
				trabajos++;
				notifyAll();
			}
		}
	}

	/** What it has been sent, once a connection has ended (waits up to ms for one). */
	public synchronized byte[] recibido(long ms) throws InterruptedException {
		long fin = System.currentTimeMillis() + ms;
		while (trabajos == 0 && System.currentTimeMillis() < fin)
			wait(Math.max(1, fin - System.currentTimeMillis()));
		return recibido.toByteArray();
	}

	@Override
	public void close() throws IOException {
		servidor.close();
	}

	public static void main(String[] args) throws Exception {
		ImpresoraWifi impresora = new ImpresoraWifi(args.length > 0 ? Integer.parseInt(args[0]) : 9100);
		impresora.eco = true;
		System.err.println("Impresora Wi-Fi en 127.0.0.1:" + impresora.servidor.getLocalPort());
		Thread.currentThread().join();
	}
}
