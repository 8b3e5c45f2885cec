/*
 * Tests of the till's client panel, driven through the EnCaja helper: a fresh till is opened
 * before each test, a client is found or created through the screens the till opens, and what the
 * till shows is checked against the database read with t.dato. Every child screen started with
 * t.abrir is finished and handed back with t.devolver before the till is checked again. The photo
 * tests play the camera's part by writing a small JPEG to the file named in the capture intent and
 * answering RESULT_OK.
 */
package tpv.caja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tpv.caja.EnCaja.escribir;
import static tpv.caja.EnCaja.filas;
import static tpv.caja.EnCaja.pulsar;
import static tpv.caja.EnCaja.texto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import entradatexto.Entradatexto;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import mantenimientos.Alta_Cliente;
import mantenimientos.GaleriaFotos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The client in the till (search, new, observations, history) and the client's photos. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CajaClienteTest {

	/**
	 * Rebuilt by abrirCaja before every test; it holds the till activity and its database
	 * connection.
	 */
	private EnCaja t;

	@Before
	public void abrirCaja() {
		t = new EnCaja();
	}

	/**
	 * Reads the text of view campo in history row fila, where fila is a child index of the list as
	 * laid out, not a database position.
	 */
	private String historial(int fila, int campo) {
		// Drains the main looper first so the history list has created its rows before they are
		// read.
		EnCaja.idle();
		return ((TextView) ((ViewGroup) t.caja.findViewById(R.id.lstHistorial)).getChildAt(fila)
				.findViewById(campo)).getText().toString();
	}

	// ---- the client in the till -------------------------------------------------------

	@Test
	public void clienteBuscadoPorApellidosYPorTelefonoSeCargaConObservacionesEHistorial() {
		// Written straight into the database before the search, so the observations shown must
		// have been loaded from storage.
		t.db.execSQL("update clientes set observaciones = 'Alergia al amoniaco' where nombre = 'Ana'");
		// The client panel stays hidden until a client is loaded.
		assertEquals(View.INVISIBLE, t.caja.findViewById(R.id.frDatosCliente).getVisibility());

		// "Mart" is the start of Ana's surnames; Isabel's only hold it inside
		t.buscarCliente(R.id.txtApellidos, "Mart", "Ana");
		assertEquals("Ana", texto(t.caja, R.id.lblNomCliente));
		assertEquals(View.VISIBLE, t.caja.findViewById(R.id.frDatosCliente).getVisibility());
		assertEquals("Alergia al amoniaco", texto(t.caja, R.id.txtObservaciones));
		assertEquals(0, filas(t.caja, R.id.lstHistorial));
		assertTrue(t.caja.getTitle().toString().contains("Cliente = Ana Martinez Lopez"));

		// a sale to her today, and one of two years ago, which is out of the history
		t.vender("Tinte", "AliciaL");
		// Charged to Ana; afterwards the invoice header carries her code, and the till drops back
		// to the generic client.
		t.cobrar(t.abrirCobrar(), "Contado", "10");
		String numero = t.dato("select max(numero) from cabecera_factura");
		assertEquals(t.dato("select codigo from clientes where nombre = 'Ana'"), t.dato("select cliente from cabecera_factura"));
		assertEquals(t.caja.getString(R.string.ClienteGenerico), texto(t.caja, R.id.lblNomCliente));
		// Copies every existing header with a date two years back and a total of 5; only today's
		// sale exists, so exactly one old invoice is added.
		t.db.execSQL("insert into cabecera_factura (fecha, cliente, total) select date('now', '-2 years'), cliente, 5 from cabecera_factura");
		// The old line is attached to the newest invoice number, which is the copy just inserted.
		t.db.execSQL("insert into detalle_factura (codigo, producto, precio, num_factura, codempleado, nombreempleado, tipo_venta) values (2, 'Corte Niño', 5, "
				+ t.dato("select max(numero) from cabecera_factura") + ", 2, 'Laura M', 'S')");

		t.buscarCliente(R.id.txtTelefono, "995556688", "Ana");
		assertEquals("Ana", texto(t.caja, R.id.lblNomCliente));
		// Only today's Tinte appears, so the two-year-old invoice falls outside the history.
		assertEquals(1, filas(t.caja, R.id.lstHistorial));
		assertEquals("Tinte", historial(0, R.id.item));
		assertEquals("Alicia", historial(0, R.id.empleado));
		assertEquals("7", historial(0, R.id.precio));
		assertEquals(numero, historial(0, R.id.numfactura));

		// This is Isabel's 995554433 without its last digit, and the search still returns exactly
		// one row, hers.
		t.buscarCliente(R.id.txtTelefono, "99555443", "Isabel");
		assertEquals("Isabel", texto(t.caja, R.id.lblNomCliente));
		// Ana's observations and history are replaced, not kept, when another client is loaded.
		assertEquals("", texto(t.caja, R.id.txtObservaciones));
		assertEquals(0, filas(t.caja, R.id.lstHistorial));
	}

	@Test
	public void clienteDadoDeAltaDesdeLaCajaVuelveCargado() {
		pulsar(t.caja, R.id.cmdNuevoCliente);
		Alta_Cliente alta = t.abrir(t.caja, Alta_Cliente.class);
		escribir(alta, R.id.txtNombre, "Lucia");
		escribir(alta, R.id.txtApellidos, "Prieto Gil");
		escribir(alta, R.id.txtObserv, "Pelo rizado");
		pulsar(alta, R.id.btnGrabar);
		// Requires the form to be finishing, then hands its result to the till.
		t.devolver(t.caja, alta);
		assertEquals("Lucia", texto(t.caja, R.id.lblNomCliente));
		assertEquals("Pelo rizado", texto(t.caja, R.id.txtObservaciones));
		assertEquals(View.VISIBLE, t.caja.findViewById(R.id.frDatosCliente).getVisibility());

		// leaving the form without saving loads nobody
		pulsar(t.caja, R.id.cmdNuevoCliente);
		alta = t.abrir(t.caja, Alta_Cliente.class);
		pulsar(alta, R.id.btnSalir);
		t.devolver(t.caja, alta);
		// Leaving without saving does not clear the client already loaded.
		assertEquals("Lucia", texto(t.caja, R.id.lblNomCliente));
	}

	@Test
	public void lasObservacionesSeEditanEnEntradatextoYSeGuardan() {
		t.buscarCliente(R.id.txtNombre, "Isa", "Isabel");
		pulsar(t.caja, R.id.cmdObservaciones);
		View obs = t.caja.findViewById(R.id.txtObservaciones);
		assertEquals(View.VISIBLE, obs.getVisibility());
		// Giving the observations field focus is what makes the till start Entradatexto.
		obs.requestFocus();
		Entradatexto entrada = t.abrir(t.caja, Entradatexto.class);
		assertEquals(t.caja.getString(R.string.Observaciones), texto(entrada, R.id.label));
		assertEquals("", texto(entrada, R.id.txtEntradaTexto));
		escribir(entrada, R.id.txtEntradaTexto, "Tinte 6.1 con 20 vol.");
		pulsar(entrada, R.id.cmdAceptar);
		t.devolver(t.caja, entrada);
		assertEquals("Tinte 6.1 con 20 vol.", texto(t.caja, R.id.txtObservaciones));
		assertEquals("Tinte 6.1 con 20 vol.", t.dato("select observaciones from clientes where nombre = 'Isabel'"));
		// Focus is taken away on return, so requesting it again below opens the editor a second
		// time.
		assertFalse(obs.hasFocus());

		// cancelled, nothing changes; the rest of the client stays as it was
		obs.requestFocus();
		entrada = t.abrir(t.caja, Entradatexto.class);
		// The editor opens with the observation saved the first time.
		assertEquals("Tinte 6.1 con 20 vol.", texto(entrada, R.id.txtEntradaTexto));
		escribir(entrada, R.id.txtEntradaTexto, "otra cosa");
		pulsar(entrada, R.id.cmdSalir);
		t.devolver(t.caja, entrada);
		assertEquals("Tinte 6.1 con 20 vol.", t.dato("select observaciones from clientes where nombre = 'Isabel'"));
		// A cancelled edit leaves the observations and the client's other columns, such as the
		// phone, unchanged.
		assertEquals("995554433", t.dato("select telefono from clientes where nombre = 'Isabel'"));
	}

	// ---- the client's photos ----------------------------------------------------------

	/** The camera the till asked for writes its picture to the file named, then answers OK. */
	private File fotografiar() throws Exception {
		Intent camara = shadowOf(t.caja).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
		File foto = new File(((Uri) camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// ImageIO.write cannot create the file unless its folder already exists.
		foto.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", foto);
		// The result intent is null because the picture is already in the file named by
		// EXTRA_OUTPUT.
		shadowOf(t.caja).receiveResult(camara, Activity.RESULT_OK, null);
		EnCaja.idle();
		return foto;
	}

	@Test
	public void laFotoHechaSeGuardaEsLaPrincipalYLaGaleriaLaBorra() throws Exception {
		t.buscarCliente(R.id.txtNombre, "Ana", "Ana");
		ImageView fotoCliente = (ImageView) t.caja.findViewById(R.id.fotoCliente);
		// Even with no photo the view holds a BitmapDrawable, but its bitmap is null.
		assertNull(((BitmapDrawable) fotoCliente.getDrawable()).getBitmap());

		// no photos yet: the photo button opens the camera
		pulsar(t.caja, R.id.cmdGaleria);
		File foto = fotografiar();
		String ana = t.dato("select codigo from clientes where nombre = 'Ana'");
		// The photo is stored by file name only, both in the client's image list and as the
		// client's main photo.
		assertEquals(foto.getName(), t.dato("select imagen from imagenes_cliente where codigo_cliente = " + ana));
		assertEquals(foto.getName(), t.dato("select foto from clientes where codigo = " + ana));
		assertNotNull(((BitmapDrawable) fotoCliente.getDrawable()).getBitmap());

		// now it opens her gallery; the photo tapped is zoomed and deleted
		pulsar(t.caja, R.id.cmdGaleria);
		GaleriaFotos galeria = t.abrir(t.caja, GaleriaFotos.class);
		assertTrue(texto(galeria, R.id.titulo_galeria).endsWith(" Ana"));
		Gallery fotos = (Gallery) galeria.findViewById(R.id.galeria);
		assertEquals(1, fotos.getAdapter().getCount());
		// Tapping position 0 opens the only photo in the zoom view.
		fotos.performItemClick(fotos.getAdapter().getView(0, null, fotos), 0, 0);
		assertNotNull(((ImageView) galeria.findViewById(R.id.imgZOOM)).getDrawable());
		pulsar(galeria, R.id.cmdBorrar);
		t.devolver(t.caja, galeria);
		assertEquals("0", t.dato("select count(*) from imagenes_cliente"));
		// Deleting from the gallery removes the row and the file on storage.
		assertFalse(foto.exists());

		// with no photos left the button takes a photo again
		pulsar(t.caja, R.id.cmdGaleria);
		fotografiar();
		assertEquals("1", t.dato("select count(*) from imagenes_cliente where codigo_cliente = " + ana));
		assertNotNull(((BitmapDrawable) fotoCliente.getDrawable()).getBitmap());

		// a client without a photo shows none, not the last client's
		t.buscarCliente(R.id.txtNombre, "Isabel", "Isabel");
		// Loading a client without a photo clears the picture left by the previous client.
		assertNull(((BitmapDrawable) fotoCliente.getDrawable()).getBitmap());
	}

	@Test
	@Config(qualifiers = "+xhdpi")
	public void enAltaDensidadLaGaleriaMuestraFotosGrandesYSeAbreAunqueFalteUnaFoto() throws Exception {
		// Folder the gallery reads client photos from; only ana.jpg is written there.
		File carpeta = new File(Environment.getExternalStorageDirectory(), "solver/imagenes/clientes");
		carpeta.mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(carpeta, "ana.jpg"));
		for (String foto : new String[] { "ana.jpg", "borrada.jpg" }) // the second file is not on storage
			t.db.execSQL("insert into imagenes_cliente (codigo_cliente, imagen) select codigo, '" + foto + "' from clientes where nombre = 'Ana'");
		t.buscarCliente(R.id.txtNombre, "Ana", "Ana");
		pulsar(t.caja, R.id.cmdGaleria);
		GaleriaFotos galeria = t.abrir(t.caja, GaleriaFotos.class);
		Gallery fotos = (Gallery) galeria.findViewById(R.id.galeria);
		// Lets the Gallery lay out its children before they are counted.
		EnCaja.idle();
		// Both rows still get a view, so a missing file does not stop the gallery from opening.
		assertEquals(2, fotos.getChildCount());
		// Converts adapter position 0 to a child index; for example, with 0 as the first visible
		// position this is child 0.
		View ana = fotos.getChildAt(0 - fotos.getFirstVisiblePosition());
		assertEquals(175, ana.getLayoutParams().width); // the high density size
		fotos.performItemClick(ana, 0, 0);
		ImageView zoom = (ImageView) galeria.findViewById(R.id.imgZOOM);
		// The 64-pixel-wide photo is shown zoomed at a quarter of its width, 16 pixels.
		assertEquals(16, ((BitmapDrawable) zoom.getDrawable()).getBitmap().getWidth()); // a quarter of 64
	}
}
