/*
 * Drives the maintenance forms end to end under Robolectric. Each test starts the main menu, opens
 * maintenance, presses one form's button and fills fields with EnCaja's helpers, then saves. It
 * checks the result by querying the app's SQLite database directly. Editing and deleting reuse the
 * same form: a record is loaded by starting the list screen for a result and feeding the picked
 * row back through receiveResult. The camera is played by writing a small JPEG to the path the
 * form put in the capture intent. Expected codes, such as section numbers, rest on the sample data
 * a fresh install holds.
 */
package mantenimientos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tpv.caja.EnCaja.dato;
import static tpv.caja.EnCaja.escribir;
import static tpv.caja.EnCaja.redes;
import static tpv.caja.EnCaja.texto;
import static tpv.caja.PantallaPrincipalTest.arrancar;
import static tpv.caja.PantallaPrincipalTest.abrir;

import BD.BaseDatos;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import norreTec.FormaPago;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import tpv.caja.R;

/** Each form opened from the maintenance menu's button and driven through its own buttons. */
@RunWith(RobolectricTestRunner.class)
public class MantenimientoTest {

	/**
	 * Starts the main menu offline on a fresh install (it records the demo licence), opens maintenance with its
	 * button, presses one of maintenance's buttons and starts the screen it asks for.
	 */
	private static <T extends Activity> T abrirDesdeMenu(int boton, Class<T> clase) {
		// Set before arrancar, because the menu's start-up runs under whatever network state redes
		// leaves.
		redes(false);
		// The inner abrir returns the maintenance screen, which becomes the parent that the outer
		// abrir presses boton on; the form returned is the activity maintenance started.
		return abrir(abrir(arrancar(), R.id.btnMantenimiento, PrincipalMantenimiento.class), boton, clase);
	}

	/** Presses the button that starts a list, picks the row with that name and hands the result back. */
	private static void elegirDeLista(Activity form, int boton, Class<? extends Activity> clase, String nombre) {
		form.findViewById(boton).performClick();
		// Taking the pending intent with its request code lets receiveResult below route the
		// answer to the form's onActivityResult.
		ShadowActivity.IntentForResult pedido = shadowOf(form).getNextStartedActivityForResult();
		// The list is built from the very intent the form sent, so it sees every extra the form
		// passed.
		Activity lista = Robolectric.buildActivity(clase, pedido.intent).setup().get();
		pulsarFila((ListView) lista.findViewById(R.id.lista), nombre);
		// Picking a row must close the list with its result set; if the list stays open the test
		// fails here rather than handing back a stale result.
		assertTrue(lista.isFinishing());
		// Passing the list's code and intent to the form makes it load the picked record, which
		// later assertions read from its fields.
		shadowOf(form).receiveResult(pedido.intent, shadowOf(lista).getResultCode(), shadowOf(lista).getResultIntent());
	}

	/** Taps the row showing that name, where its adapter listens (the name, or the whole row). */
	private static void pulsarFila(ListView lista, String nombre) {
		ListAdapter a = lista.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row for each position, so rows
			// that are off screen can be matched too.
			View fila = a.getView(i, null, lista);
			TextView nom = (TextView) fila.findViewById(R.id.nombre);
			if (nom.getText().toString().equals(nombre)) {
				// Some lists listen on the name view and others on the whole row; clicking the
				// name only when it has a listener covers both.
				if (nom.hasOnClickListeners()) nom.performClick(); else fila.performClick();
				return;
			}
		}
		// A name with no matching row fails the test and names the row, instead of carrying on
		// with nothing picked.
		throw new AssertionError("no row " + nombre);
	}

	/** Presses the photo button; the camera app writes the file it was given, then comes back. */
	private static File hacerFoto(Activity form) throws Exception {
		form.findViewById(R.id.btnFoto).performClick();
		ShadowActivity.IntentForResult camara = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.intent.getAction());
		// The EXTRA_OUTPUT Uri is the file the form expects the camera to fill; its path is used
		// as a plain file on the test's file system.
		File foto = new File(((Uri) camara.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The folder may not exist yet, and ImageIO cannot write into a missing directory.
		foto.getParentFile().mkdirs();
		// A real 64×48 JPEG is written, so any later code that opens the file finds a readable
		// image.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", foto);
		// The data intent is null because the form must rely on the output path it chose itself.
		shadowOf(form).receiveResult(camara.intent, Activity.RESULT_OK, null);
		return foto;
	}

	private static String leer(Activity a, String sql) {
		// Reads one value through a fresh BaseDatos connection for the form's context, using
		// EnCaja.dato.
		return dato(BaseDatos.CreaConexionBD(a), sql);
	}

	@Test
	public void unClienteSeCreaConFotoSeEncuentraEnSuListaSeModificaYSeBorra() throws Exception {
		Alta_Cliente alta = abrirDesdeMenu(R.id.btnMtoCliente, Alta_Cliente.class);
		escribir(alta, R.id.txtNombre, "Zoe");
		escribir(alta, R.id.txtApellidos, "Prieto Gil");
		escribir(alta, R.id.txtCIF, "12345678Z");
		escribir(alta, R.id.txtMovil, "600111222");
		File foto = hacerFoto(alta);
		// Client photos land in the clientes folder under external storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "solver/imagenes/clientes"), foto.getParentFile());
		alta.findViewById(R.id.btnGrabar).performClick();
		assertTrue(alta.isFinishing());
		// A form started from the menu rather than for a result sets no result intent when it
		// closes.
		assertNull("opened from the menu it hands nothing back", shadowOf(alta).getResultIntent());
		// The code is looked up by all three typed fields, so the later queries address exactly
		// this row.
		String cod = leer(alta, "select codigo from clientes where nombre='Zoe' and apellidos='Prieto Gil' and cif='12345678Z'");
		// The photo taken before the first save is the client's main one and in its gallery.
		assertEquals(foto.getName(), leer(alta, "select foto from clientes where codigo=" + cod));
		assertEquals(foto.getName(), leer(alta, "select imagen from imagenes_cliente where codigo_cliente=" + cod));

		Alta_Cliente edita = abrirDesdeMenu(R.id.btnMtoCliente, Alta_Cliente.class);
		// The second form is filled by picking the client in the people list; the apellidos and
		// móvil checks prove the record was loaded.
		elegirDeLista(edita, R.id.cmdVerLista, ListaPersonas.class, "Zoe");
		assertEquals("Prieto Gil", texto(edita, R.id.txtApellidos));
		assertEquals("600111222", texto(edita, R.id.txtMovil));
		escribir(edita, R.id.txtTLF, "912345678");
		edita.findViewById(R.id.btnGrabar).performClick();
		// Only the phone is typed on edit. The CIF and photo must survive the save, and the count
		// of one proves the save updated the row instead of inserting another.
		assertEquals("912345678", leer(edita, "select telefono from clientes where codigo=" + cod));
		assertEquals("12345678Z", leer(edita, "select cif from clientes where codigo=" + cod));
		assertEquals(foto.getName(), leer(edita, "select foto from clientes where codigo=" + cod));
		assertEquals("1", leer(edita, "select count(*) from clientes where nombre='Zoe'"));

		Alta_Cliente borra = abrirDesdeMenu(R.id.btnMtoCliente, Alta_Cliente.class);
		elegirDeLista(borra, R.id.cmdVerLista, ListaPersonas.class, "Zoe");
		// Delete closes the form and removes the row by its code.
		borra.findViewById(R.id.btnBorrar).performClick();
		assertTrue(borra.isFinishing());
		assertEquals("0", leer(borra, "select count(*) from clientes where codigo=" + cod));
	}

	@Test
	public void unEmpleadoSeCreaConLaFotoHecha() throws Exception {
		Alta_Empleado alta = abrirDesdeMenu(R.id.btnMtoEmpleado, Alta_Empleado.class);
		escribir(alta, R.id.txtNombre, "Ines");
		escribir(alta, R.id.txtApellidos, "Vega");
		File foto = hacerFoto(alta);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "solver/imagenes/empleados"), foto.getParentFile());
		// The photo's file name shows in txtNotaImagen as soon as the camera returns, before any
		// save.
		assertEquals(foto.getName(), texto(alta, R.id.txtNotaImagen));
		alta.findViewById(R.id.btnGrabar).performClick();
		assertEquals(foto.getName(), leer(alta, "select foto from empleados where nombre='Ines' and apellidos='Vega'"));
	}

	@Test
	public void unProductoSinSeccionNoSeGrabaYConSeccionSeCreaYSeModifica() {
		Alta_Producto alta = abrirDesdeMenu(R.id.btnMtoProducto, Alta_Producto.class);
		escribir(alta, R.id.txtNombre, "Laca fuerte");
		escribir(alta, R.id.txtPrecio, "8.5");
		// Without a section, saving shows the toast, keeps the form open and writes no row.
		alta.findViewById(R.id.btnGrabar).performClick();
		assertEquals("Tiene que seleccionar una seccion", ShadowToast.getTextOfLatestToast());
		assertFalse(alta.isFinishing());
		assertEquals("0", leer(alta, "select count(*) from productos where nombre='Laca fuerte'"));

		// The section is picked in the form's own list, and the info label echoes the choice.
		pulsarFila((ListView) alta.findViewById(R.id.listaSecciones), "Manicura");
		assertEquals("Manicura", texto(alta, R.id.lblSeccionInfo));
		escribir(alta, R.id.txtCoste, "4");
		alta.findViewById(R.id.btnGrabar).performClick();
		assertTrue(alta.isFinishing());
		// Reads section, price and cost as one "a|b|c" string. The sample data gives the picked
		// section code 2, and the typed "4" comes back as 4.0, so cost is stored as a real number.
		assertEquals("2|8.5|4.0", leer(alta, "select seccion||'|'||precio||'|'||coste from productos where nombre='Laca fuerte'"));

		Alta_Producto edita = abrirDesdeMenu(R.id.btnMtoProducto, Alta_Producto.class);
		elegirDeLista(edita, R.id.cmdVerLista, ListaItems.class, "Laca fuerte");
		assertEquals("Manicura", texto(edita, R.id.lblSeccionInfo));
		escribir(edita, R.id.txtPrecio, "9");
		edita.findViewById(R.id.btnGrabar).performClick();
		// Changing only the price keeps the section and cost; "9" reads back as 9.0.
		assertEquals("2|9.0|4.0", leer(edita, "select seccion||'|'||precio||'|'||coste from productos where nombre='Laca fuerte'"));
	}

	@Test
	public void unServicioSeCreaEnUnaSeccionYSeModifica() {
		Alta_Servicio alta = abrirDesdeMenu(R.id.btnMtoServicio, Alta_Servicio.class);
		escribir(alta, R.id.txtNombre, "Recogido");
		escribir(alta, R.id.txtPrecio, "20");
		// On the service form txtCoste feeds the duracion column. The typed 45 reads back as the
		// integer 45, while price 20 reads as 20.0.
		escribir(alta, R.id.txtCoste, "45");
		pulsarFila((ListView) alta.findViewById(R.id.listaSecciones), "Novias");
		alta.findViewById(R.id.btnGrabar).performClick();
		assertEquals("3|20.0|45", leer(alta, "select seccion||'|'||precio||'|'||duracion from servicios where nombre='Recogido'"));

		Alta_Servicio edita = abrirDesdeMenu(R.id.btnMtoServicio, Alta_Servicio.class);
		elegirDeLista(edita, R.id.cmdVerLista, ListaItems.class, "Recogido");
		escribir(edita, R.id.txtCoste, "60");
		pulsarFila((ListView) edita.findViewById(R.id.listaSecciones), "Peluqueria");
		edita.findViewById(R.id.btnGrabar).performClick();
		// Picking another section on edit moves the service to that section's code, 1, and the new
		// 60 replaces the duration.
		assertEquals("1|20.0|60", leer(edita, "select seccion||'|'||precio||'|'||duracion from servicios where nombre='Recogido'"));
	}

	@Test
	public void unaSeccionConArticulosNoSeBorraYUnaVaciaSi() {
		Alta_Seccion alta = abrirDesdeMenu(R.id.btnMtoSeccion, Alta_Seccion.class);
		pulsarFila((ListView) alta.findViewById(R.id.lista), "Novias");
		assertEquals("Novias", texto(alta, R.id.txtNombre));
		// This section has services or products attached, so delete only shows the toast; the form
		// stays open and the row stays.
		alta.findViewById(R.id.btnBorrar).performClick();
		assertEquals("Esta seccion no se puede eliminar porque tiene servicios o productos asociados.", ShadowToast.getTextOfLatestToast());
		assertFalse(alta.isFinishing());
		assertEquals("1", leer(alta, "select count(*) from seccion where nombre='Novias'"));

		// btnNuevo is pressed before typing, so the name is saved as its own section, which the
		// later list finds by name.
		alta.findViewById(R.id.btnNuevo).performClick();
		escribir(alta, R.id.txtNombre, "Estetica");
		alta.findViewById(R.id.btnGrabar).performClick();
		Alta_Seccion borra = abrirDesdeMenu(R.id.btnMtoSeccion, Alta_Seccion.class);
		pulsarFila((ListView) borra.findViewById(R.id.lista), "Estetica");
		borra.findViewById(R.id.btnBorrar).performClick();
		assertTrue(borra.isFinishing());
		assertEquals("0", leer(borra, "select count(*) from seccion where nombre='Estetica'"));
	}

	@Test
	public void unaFormaDePagoGrabadaComoTarjetaSeLeeComoTarjeta() {
		Alta_FormaPago alta = abrirDesdeMenu(R.id.btnMtoFormaPago, Alta_FormaPago.class);
		escribir(alta, R.id.txtNombre, "Bizum");
		// One click toggles the unchecked box on.
		alta.findViewById(R.id.chEsTarjeta).performClick();
		alta.findViewById(R.id.btnGrabar).performClick();
		assertTrue(alta.isFinishing());

		Alta_FormaPago edita = abrirDesdeMenu(R.id.btnMtoFormaPago, Alta_FormaPago.class);
		pulsarFila((ListView) edita.findViewById(R.id.lista), "Bizum");
		assertTrue(((CheckBox) edita.findViewById(R.id.chEsTarjeta)).isChecked());
		FormaPago leida = null;
		// Reads the payment methods through the same BaseDatos reader the app uses, with an empty
		// second argument, keeping the entry named as typed.
		for (FormaPago f : BaseDatos.CrearMatrizFormasPago(BaseDatos.CreaConexionBD(edita), ""))
			if (f.getNombre().equals("Bizum")) leida = f;
		// The card flag is checked on the stored record as well as on the checkbox the form
		// restored.
		assertTrue(leida.isEsTarjeta());
	}
}
