/*
 * Checks the registration screen reached from the main menu through Options, using the registro
 * row as the record of whether anything was registered. Before each test the menu starts with
 * redes(false), its Options button opens Options, and Options' registration button opens
 * Registrar. A database connection is also kept for reading. The tests cover the device id
 * display, the conditions and help pages, a licence request that cannot reach its server, and a
 * wrong code.
 */
package registro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tpv.caja.EnCaja.escribir;
import static tpv.caja.EnCaja.redes;
import static tpv.caja.EnCaja.texto;
import static tpv.caja.PantallaPrincipalTest.arrancar;
import static tpv.caja.PantallaPrincipalTest.pulsar;

import BD.BaseDatos;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tpv.caja.R;
import tpv.caja.VisorAyuda;

/** Registration, reached from the main menu's Options on a fresh install (inside the demo period). */
@RunWith(RobolectricTestRunner.class)
public class RegistrarTest {

	private Registrar r;
	private SQLiteDatabase db;

	@Before
	public void abrirRegistro() {
		// The network state is set before the menu starts, as its start-up depends on it.
		redes(false);
		Intent opciones = pulsar(arrancar(), R.id.btnOpciones);
		Intent registro = pulsar(Robolectric.buildActivity(configuracion.Opciones.class, opciones).setup().get(), R.id.btnRegistro);
		r = Robolectric.buildActivity(Registrar.class, registro).setup().get();
		db = BaseDatos.CreaConexionBD(r);
	}

	private String registro() {
		// The six code boxes are joined into one string, so a whole stored code compares before
		// and after in one assertion.
		Cursor c = db.rawQuery("select caja1||caja2||caja3||caja4||caja5||caja6 from registro", null);
		// The table must hold a row; on an empty table getString would throw.
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		return s;
	}

	@Test
	public void muestraElIdDeVeinteCifrasYAbreLasCondicionesYLaAyuda() {
		Calendar hoy = Calendar.getInstance();
		// day, the device's MAC 02:00:00:00:00:00 in decimal padded to 12 digits, month, "01", year
		String id = String.format("%02d200000111111%02d01%02d", hoy.get(Calendar.DAY_OF_MONTH),
				hoy.get(Calendar.MONTH) + 1, hoy.get(Calendar.YEAR) % 100);
		// The screen groups the id in fours joined by " - ". The regex adds the separator after
		// every four digits except the last group, so 20 digits show as five groups.
		assertEquals(id.replaceAll("(\\d{4})(?!$)", "$1 - "), texto(r, R.id.txtID));

		Intent condiciones = pulsar(r, R.id.btnCondiciones);
		assertEquals(CondicionesUso.class.getName(), condiciones.getComponent().getClassName());
		CondicionesUso c = Robolectric.buildActivity(CondicionesUso.class, condiciones).setup().get();
		int[] vistas = { R.id.lblconduso1, R.id.lblconduso2, R.id.lblconduso3, R.id.lblconduso4 };
		int[] textos = { R.string.condUso1, R.string.condUso2, R.string.condUso3, R.string.condUso4 };
		// Each of the four condition labels must show its own string resource, in order.
		for (int i = 0; i < vistas.length; i++)
			assertEquals(c.getString(textos[i]), texto(c, vistas[i]));
		assertEquals(VisorAyuda.class.getName(), pulsar(c, R.id.btnFormatosTicket).getComponent().getClassName());
	}

	@Test
	public void laSolicitudPideUnCorreoValidoYElServidorDeLicenciasNoSeAlcanza() {
		String antes = registro();
		escribir(r, R.id.txtEmail, "pepe@ejemplo");
		// An address with no dot after the @ is refused with a toast, and the request-sent panel
		// stays hidden.
		r.findViewById(R.id.Button01).performClick();
		assertEquals("Tiene que introducir una direccion de correo electronico valida.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, r.findViewById(R.id.lySolicitudEnviada).getVisibility());

		escribir(r, R.id.txtEmail, "pepe@ejemplo.com");
		// System.err is swapped for a buffer around the click so the stack trace of the failed
		// request can be matched; finally restores it even if the click throws.
		PrintStream err = System.err;
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		System.setErr(new PrintStream(salida, true));
		try {
			r.findViewById(R.id.Button01).performClick();
		} finally {
			System.setErr(err);
		}
		// The log must name UnknownHostException for the licence host, showing the request was
		// really tried and failed to resolve the name.
		assertTrue(salida.toString(), salida.toString().matches("(?s).*UnknownHostException[^\\n]*www\\.licencias\\.example.*"));
		// Even then, the screen shows the request as sent and hides the send button, and the
		// stored code stays unchanged.
		assertEquals(View.VISIBLE, r.findViewById(R.id.lySolicitudEnviada).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.Button01).getVisibility());
		assertEquals(antes, registro());
	}

	@Test
	public void unCodigoErroneoNoRegistraNada() {
		String antes = registro();
		escribir(r, R.id.ct1, "1234");
		escribir(r, R.id.ct2, "5678");
		escribir(r, R.id.ct3, "9012");
		escribir(r, R.id.ct4, "3456");
		r.findViewById(R.id.btnConfirmarRegistro).performClick(); // a box left empty
		escribir(r, R.id.ct5, "7890");
		// With all five boxes filled, a wrong code changes nothing in registro, starts no screen,
		// shows no toast and leaves the screen open.
		r.findViewById(R.id.btnConfirmarRegistro).performClick();
		assertEquals(antes, registro());
		assertNull(shadowOf(r).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(r.isFinishing());
	}
}
