/*
 * Charges a two-item sale and checks what it puts out in three ways. The first is the A5 invoice
 * HTML handed to the viewer. The second is the text a Bluetooth printer's socket receives. The
 * third is the request and e-mail the web service receives. EMPRESA fills the company row first,
 * so its details must appear in each output. For printing, a background reader drains the socket
 * while the charge runs, and a shadow class is set for that test only.
 */
package tpv.caja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tpv.caja.EnCaja.escribir;
import static tpv.caja.EnCaja.pulsar;
import static tpv.caja.EnCaja.texto;
import static tpv.caja.EnCaja.tocar;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import entradatexto.Entradatexto;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import servidores.ServiciosWeb;

/** What a charge puts out: the A5 invoice, the Bluetooth ticket and the e-mailed ticket. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SalidasTicketTest {

	/**
	 * Passed to EnCaja as set-up SQL, so every document header carries these company details.
	 */
	static final String EMPRESA = "update opciones set nombre = 'Peluqueria Rosa', direccion = 'Calle Real 1', "
			+ "poblacion = 'Toledo', cif = 'B12345678', telefono = '925000111', email = 'rosa@peluqueria.example'";

	/** Isabel's sale: a dye (7) and a lady's hairdo (5) by Alicia, and the charge screen opened with a print choice. */
	private Cobrar ventaDeIsabel(EnCaja t, int imprime) {
		t.buscarCliente(R.id.txtNombre, "Isabel", "Isabel");
		t.vender("Tinte", "AliciaL");
		t.vender("Peinado Señora", "AliciaL");
		Cobrar cobrar = t.abrirCobrar();
		// The print option is set before charging, and the charge produces its output from it.
		tocar(cobrar.findViewById(imprime));
		return cobrar;
	}

	@Test
	public void facturaA5ConEmpresaClienteLineasYTotales() {
		EnCaja t = new EnCaja(EMPRESA);
		// 20 is handed over for a total of 7 + 5 = 12.
		t.cobrar(ventaDeIsabel(t, R.id.opFactura), "Contado", "20");
		VisorListados visor = t.abrir(t.caja, VisorListados.class);
		assertEquals("A5", visor.getIntent().getStringExtra("tipo"));
		String html = shadowOf((WebView) visor.findViewById(R.id.visorWeb)).getLastLoadDataWithBaseURL().data;
		// Net and tax at 18%: 12 / 1.18 gives 10.17 and 1.83, and the total 12 shows as a heading.
		for (String parte : new String[] { "<h1>Peluqueria Rosa</h1>", ">Calle Real 1<", ">Toledo<", "CIF: B12345678<",
				"TLF: 925000111<", "Email: rosa@peluqueria.example<", // company
				">Isabel Garcia Martinez<", ">Calle Mayor 5<", "TLF: 995554433<", // client
				">Alicia L.<", ">" + t.dato("select max(numero) from cabecera_factura") + "<", // invoice
				">Tinte</td><td style='width: 10%;' align=center>1<", ">Peinado Señora</td>", ">7<", ">5<", // lines
				"Total neto:</td>        <td>10.17<", "Total impuestos:</td>        <td>1.83<", "18.0% IMP. = 1.83", "<h1>12</h1>" })
			assertTrue(parte + " no está en\n" + html, html.contains(parte));
		// After the charge the client panel is hidden again.
		assertEquals(View.INVISIBLE, t.caja.findViewById(R.id.frDatosCliente).getVisibility());
	}

	/** Reads what BxlService writes to the printer's socket while it prints (the socket's pipe holds only 1 KB). */
	static class Lector extends Thread {
		/**
		 * Written only by the reader thread; impreso reads it after join.
		 */
		final ByteArrayOutputStream leido = new ByteArrayOutputStream();
		final InputStream salida;
		/**
		 * volatile so the reader thread sees the flag once impreso sets it.
		 */
		volatile boolean fin;

		Lector(BluetoothSocket socket) throws Exception {
			salida = shadowOf(socket).getOutputStreamSink();
			setDaemon(true);
			start();
		}

		@Override
		public void run() {
			try {
				while (true) {
					// fin is read before the byte count, so a true flag with zero bytes available
					// means everything written before the flag was set has been taken.
					boolean acabado = fin;
					int n = salida.available();
					if (n > 0)
						leido.write(salida.readNBytes(n));
					else if (acabado)
						return;
					else
						Thread.sleep(1);
				}
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}

		/** What was printed, decoded as BxlService encoded it (the platform's charset, no encoding being set). */
		String impreso() throws Exception {
			fin = true;
			// join waits at most 10000 ms; if the thread is still running, whatever was read so
			// far is returned.
			join(10000);
			return new String(leido.toByteArray(), Charset.defaultCharset());
		}
	}

	@Test
	@Config(shadows = EsperaReal.class)
	public void ticketImpresoPorBluetoothConSusLineasYTotal() throws Exception {
		EnCaja t = new EnCaja(EMPRESA);
		// Bluetooth off: nothing is printed, the sale is still stored
		t.cobrar(ventaDeIsabel(t, R.id.opTicket), "Contado", "20");
		// With Bluetooth off the sale is still stored.
		assertEquals("1", t.dato("select count(*) from cabecera_factura"));

		BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adaptador).setEnabled(true);
		BluetoothDevice bixolon = ShadowBluetoothDevice.newInstance("00:19:01:02:03:04");
		shadowOf(adaptador).setBondedDevices(Collections.singleton(bixolon));
		// Robolectric gives every device the same socket
		Lector lector = new Lector(bixolon.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
		// Charged only once the reader runs, so the socket is drained while printing writes to it.
		t.cobrar(ventaDeIsabel(t, R.id.opTicket), "Contado", "20");
		String ticket = lector.impreso();
		// Item lines are fixed-width: quantity and name left-aligned in 25 columns, then unit
		// price and amount right-aligned in 10 each, so "1 Tinte" is padded to 25 and "7" to 10
		// twice. The longer name is checked only by its start, then its amounts.
		for (String parte : new String[] { "Peluqueria Rosa\n", "Calle Real 1\n", "CIF: B12345678\n",
				"Ticket:" + t.dato("select max(numero) from cabecera_factura") + " Fecha: ", "Atendido por: Alicia L.\n",
				"Cliente: Isabel G.\n", String.format("%-25s%10s%10s\n", "1 Tinte", "7", "7"),
				"1 Peinado Se", String.format("%10s%10s\n", "5", "5"), "Forma de pago: Contado\n" })
			assertTrue(parte + " no está en\n" + ticket, ticket.contains(parte));
		// (?s) lets .* cross line breaks; the change is 20 - 12 = 8. The dot in Devoluci.n stands
		// for the accented letter, whose bytes depend on the charset.
		assertTrue(ticket, ticket.matches("(?s).*18\\.0% IMP\\. = 1\\.83.*Total: +12\n.*Entrega: +20\n.*Devoluci.n: +8\n.*"));
		// The second charge stored a second invoice.
		assertEquals("2", t.dato("select count(*) from cabecera_factura"));
	}

	@Test
	public void ticketEnviadoLlegaAlServicioYElCorreoEsParaElCliente() throws Exception {
		ServiciosWeb servicio = ServiciosWeb.iniciar();
		try {
			// The emptied surname shows up later in the employee field of the second request.
			EnCaja t = new EnCaja(EMPRESA, "update empleados set apellidos = '' where nombre = 'Juan'");
			Cobrar cobrar = ventaDeIsabel(t, R.id.opNoImprime);
			assertEquals(View.VISIBLE, cobrar.findViewById(R.id.btnEmailTicket).getVisibility());
			// an address over 30 characters is shown cut
			assertTrue(texto(cobrar, R.id.chkHaceEnvio).endsWith("isagarciamartinez@correodep..."));
			// Ticking the box sends the ticket to the client's stored address when the sale is
			// charged.
			tocar(cobrar.findViewById(R.id.chkHaceEnvio));
			t.cobrar(cobrar, "Contado", "20");
			ServiciosWeb.Peticion peticion = servicio.getPeticiones().get(0);
			assertEquals(t.dato("select max(numero) from cabecera_factura"), peticion.get("num_ticket"));
			assertEquals("Peluqueria Rosa", peticion.get("nomempresa"));
			assertEquals("Isabel Garcia Martinez", peticion.get("nomcli"));
			ServiciosWeb.Correo correo = servicio.getCorreos().get(0);
			assertEquals("isagarciamartinez@correodepruebas.com", correo.para);
			for (String parte : new String[] { "Atendido por: Alicia L.\n", "1\tTinte\t7\n", "1\tPeinado Señora\t5\n",
					"Total: 12\n", "18.0% IMP. = 1.83", "Forma de pago: Contado\n", "Entrega: 20\n", "Cambio: 8\n" })
				assertTrue(parte + " no está en\n" + correo, correo.cuerpo.contains(parte));

			// with no client, ticking the box asks for the address first; Juan has no surname
			t.vender("Corte Niño", "Juan");
			// With no client chosen, the e-mail button is hidden.
			cobrar = t.abrirCobrar();
			assertEquals(View.INVISIBLE, cobrar.findViewById(R.id.btnEmailTicket).getVisibility());
			tocar(cobrar.findViewById(R.id.chkHaceEnvio));
			Entradatexto entrada = t.abrir(cobrar, Entradatexto.class);
			assertTrue((((EditText) entrada.findViewById(R.id.txtEntradaTexto)).getInputType()
					& InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) != 0);
			escribir(entrada, R.id.txtEntradaTexto, "otra@correo.example");
			pulsar(entrada, R.id.cmdAceptar);
			// Hands the text screen's result back to the charge screen, which keeps the typed
			// address.
			t.devolver(cobrar, entrada);
			t.cobrar(cobrar, "Tarjeta", null);
			assertEquals(2, servicio.getCorreos().size());
			assertEquals("otra@correo.example", servicio.getCorreos().get(1).para);
			assertTrue(servicio.getCorreos().get(1).cuerpo.contains("1\tCorte Niño\t5\n"));
			// With no client the name is empty, and the empty surname leaves the name followed by
			// a trailing space.
			assertEquals("", servicio.getPeticiones().get(1).get("nomcli"));
			assertEquals("Juan ", servicio.getPeticiones().get(1).get("empleado"));
		} finally {
			servicio.parar();
		}
	}
}
