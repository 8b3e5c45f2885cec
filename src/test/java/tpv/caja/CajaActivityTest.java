package tpv.caja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import BD.BaseDatos;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 6, 9, 11 and 18: selling in the till, charging, charged sales and the help page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CajaActivityTest {

	private CajaActivity caja;
	private SQLiteDatabase db;
	private final Map<Activity, Intent> pedidos = new HashMap<Activity, Intent>();

	@Before
	public void abrirCaja() {
		// Internet.isOnline reads the networks' type names: the host has Wi-Fi connected, no mobile data.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		red(cm, ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.State.CONNECTED);
		red(cm, ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.State.DISCONNECTED);
		caja = Robolectric.buildActivity(CajaActivity.class).setup().get();
		db = BaseDatos.CreaConexionBD(caja);
	}

	private static void red(ConnectivityManager cm, int tipo, String nombre, NetworkInfo.State estado) {
		NetworkInfo red = ShadowNetworkInfo.newInstance(null, tipo, 0, true, estado);
		ReflectionHelpers.setField(red, "mTypeName", nombre);
		shadowOf(cm).setNetworkInfo(tipo, red);
	}

	// ---- helpers: the user's taps -------------------------------------------------------

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private <T extends Activity> T abrir(Activity desde, Class<T> clase) {
		Intent pedido = shadowOf(desde).getNextStartedActivity();
		assertEquals(clase.getName(), pedido.getComponent().getClassName());
		T hija = Robolectric.buildActivity(clase, pedido).setup().get();
		pedidos.put(hija, pedido);
		return hija;
	}

	private void devolver(Activity desde, Activity hija) {
		assertTrue(hija.isFinishing());
		shadowOf(desde).receiveResult(pedidos.get(hija), shadowOf(hija).getResultCode(), shadowOf(hija).getResultIntent());
		idle();
	}

	private static void pulsar(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** The row of a list or grid whose view campo shows texto. */
	private static View fila(Activity a, int lista, int campo, String texto) {
		idle();
		ViewGroup l = (ViewGroup) a.findViewById(lista);
		for (int i = 0; i < l.getChildCount(); i++) {
			TextView t = (TextView) l.getChildAt(i).findViewById(campo);
			if (texto.equals(t.getText().toString()))
				return l.getChildAt(i);
		}
		throw new AssertionError(texto + " no aparece");
	}

	private static void escribir(Activity a, int id, String texto) {
		((EditText) a.findViewById(id)).setText(texto);
	}

	private static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps an item of the product panel and, when asked, the employee in SelEmpleado. */
	private void vender(String item, String empleado, boolean fijar) {
		fila(caja, R.id.PanelProductos, R.id.boton, item).findViewById(R.id.boton).performClick();
		if (empleado == null) {
			assertNull(shadowOf(caja).getNextStartedActivity());
			return;
		}
		SelEmpleado sel = abrir(caja, SelEmpleado.class);
		((CheckBox) sel.findViewById(R.id.chkFijarEmpleado)).setChecked(fijar);
		fila(sel, R.id.panelEmpleados, R.id.label, empleado).findViewById(R.id.boton).performClick();
		devolver(caja, sel);
	}

	private static void responder(int boton) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick();
		idle();
	}

	private void pulsarLinea(String item) {
		fila(caja, R.id.listaDetalles, R.id.nombre, item).findViewById(R.id.nombre).performClick();
		idle();
	}

	private Cobrar abrirCobrar() {
		pulsar(caja, R.id.cmdCobrar);
		return abrir(caja, Cobrar.class);
	}

	private void cobrar(String forma, String entrega) {
		cobrar(forma, entrega, R.id.opNoImprime);
	}

	private void cobrar(String forma, String entrega, int impresion) {
		Cobrar cobrar = abrirCobrar();
		pulsar(cobrar, impresion);
		fila(cobrar, R.id.listaFPago, R.id.nombre, forma).findViewById(R.id.nombre).performClick();
		if (entrega != null)
			escribir(cobrar, R.id.txtEntrega, entrega);
		pulsar(cobrar, R.id.cmdCobrar);
		devolver(caja, cobrar);
	}

	/** OpcionesCaja, then the sale picked in SeleccionVenta by tapping its number. */
	private OpcionesCaja elegirVenta(int boton, long numero) {
		pulsar(caja, R.id.cmdOpciones);
		OpcionesCaja opciones = abrir(caja, OpcionesCaja.class);
		pulsar(opciones, boton);
		SeleccionVenta sel = abrir(opciones, SeleccionVenta.class);
		fila(sel, R.id.ListaVentas, R.id.lblNumero, String.valueOf(numero)).findViewById(R.id.lblNumero).performClick();
		assertEquals(String.valueOf(numero), texto(sel, R.id.txtNumVenta));
		pulsar(sel, R.id.cmdAceptar);
		devolver(opciones, sel);
		return opciones;
	}

	private double dato(String sql) {
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		double d = c.getDouble(0);
		c.close();
		return d;
	}

	private int lineas() {
		idle();
		return ((ListView) caja.findViewById(R.id.listaDetalles)).getAdapter().getCount();
	}

	// ---- job 6 ------------------------------------------------------------------------

	@Test
	public void ventaConEmpleadosLineaEditadaYDescuentoTotal() {
		vender("Peinado Señora", "AliciaL", false);
		vender("Peinado Señora", "AliciaL", false);
		vender("Tinte", "LauraM", false);
		pulsar(caja, R.id.Productos);
		vender("Champu Vitamina", "JuanR", true);
		vender("Champu Vitamina", null, false); // employee fixed: no selector, same line
		assertEquals(3, lineas());
		View peinado = fila(caja, R.id.listaDetalles, R.id.nombre, "Peinado Señora");
		assertEquals("2", ((TextView) peinado.findViewById(R.id.cantidad)).getText().toString());
		assertEquals("10", ((TextView) peinado.findViewById(R.id.precio)).getText().toString());
		assertEquals("Laura", ((TextView) fila(caja, R.id.listaDetalles, R.id.nombre, "Tinte").findViewById(R.id.empleado)).getText().toString());
		assertEquals("27", texto(caja, R.id.txtTotal));

		// line edited: a tap offers delete or discount; 10% off the dye, two of them, done by Juan
		pulsarLinea("Tinte");
		responder(DialogInterface.BUTTON_NEGATIVE);
		ModificarLineaVenta mod = abrir(caja, ModificarLineaVenta.class);
		assertEquals("Tinte", texto(mod, R.id.lblNomProducto));
		escribir(mod, R.id.txtDescuento, "10");
		assertEquals("6.3", texto(mod, R.id.txtTotal));
		escribir(mod, R.id.txtCantidad, "2");
		assertEquals("12.6", texto(mod, R.id.txtTotal));
		fila(mod, R.id.lista, R.id.nombre, "Juan").performClick();
		assertEquals("Juan Rodriguez Garcia", texto(mod, R.id.txtEmpleado));
		pulsar(mod, R.id.cmdAceptar);
		devolver(caja, mod);
		View tinte = fila(caja, R.id.listaDetalles, R.id.nombre, "Tinte");
		assertEquals("12.6", ((TextView) tinte.findViewById(R.id.precio)).getText().toString());
		assertEquals("2", ((TextView) tinte.findViewById(R.id.cantidad)).getText().toString());
		assertEquals("Juan", ((TextView) tinte.findViewById(R.id.empleado)).getText().toString());
		assertEquals("32.6", texto(caja, R.id.txtTotal));

		// 10% off the whole sale
		pulsar(caja, R.id.btnDescuento);
		assertEquals(View.INVISIBLE, caja.findViewById(R.id.btnDescuento).getVisibility());
		DescuentoTotal dto = abrir(caja, DescuentoTotal.class);
		assertEquals("32.6", texto(dto, R.id.txtImporte));
		escribir(dto, R.id.txtDescuento, "10");
		pulsar(dto, R.id.cmdAceptar);
		devolver(caja, dto);
		assertEquals("29.34", texto(caja, R.id.txtTotal));

		// a line deleted, then the list cleared
		pulsarLinea("Peinado Señora");
		responder(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, lineas());
		assertEquals("20.34", texto(caja, R.id.txtTotal));
		pulsar(caja, R.id.LimpiaLista);
		assertEquals(0, lineas());
		assertEquals("0", texto(caja, R.id.txtTotal));
	}

	// ---- job 9 ------------------------------------------------------------------------

	@Test
	public void cobroEnEfectivoConCambioGuardaCabeceraYLineas() {
		vender("Peinado Señora", "AliciaL", false);
		vender("Peinado Señora", "AliciaL", false);
		vender("Tinte", "LauraM", false);
		Cobrar cobrar = abrirCobrar();
		assertEquals("17", texto(cobrar, R.id.txtTotal));
		fila(cobrar, R.id.listaFPago, R.id.nombre, "Contado").findViewById(R.id.nombre).performClick();
		assertEquals("Contado", texto(cobrar, R.id.lblFPago));
		escribir(cobrar, R.id.txtEntrega, "20,5"); // a comma is taken as the decimal point
		assertEquals("3.5", texto(cobrar, R.id.txtDevolucion));
		pulsar(cobrar, R.id.cmdCobrar);
		devolver(caja, cobrar);

		assertEquals(1, dato("select count(*) from cabecera_factura"), 0);
		long numero = (long) dato("select numero from cabecera_factura");
		assertEquals(17, dato("select total from cabecera_factura"), 0.001);
		assertEquals(1, dato("select pago from cabecera_factura"), 0);
		assertEquals(17 - 17 / 1.18, dato("select impuesto from cabecera_factura"), 0.01);
		assertEquals(2, dato("select count(*) from detalle_factura where num_factura = " + numero), 0);
		assertEquals(10, dato("select precio from detalle_factura where producto = 'Peinado Señora' and unidades = 2"), 0.001);
		assertEquals(2, dato("select codempleado from detalle_factura where producto = 'Tinte'"), 0);
		// the till is ready for the next sale
		assertEquals(0, lineas());
		assertEquals("0", texto(caja, R.id.txtTotal));
	}

	@Test
	public void tarjetaTomaElTotalYSinFormaDePagoOConPocaEntregaNoSeCobra() {
		vender("Tinte + Peinar", "AliciaL", false);
		// leaving the charge screen stores nothing and keeps the sale in the till
		Cobrar salir = abrirCobrar();
		pulsar(salir, R.id.cmdSalir);
		devolver(caja, salir);
		assertEquals(0, dato("select count(*) from cabecera_factura"), 0);
		assertEquals(1, lineas());

		Cobrar cobrar = abrirCobrar();
		pulsar(cobrar, R.id.cmdCobrar);
		assertFalse(cobrar.isFinishing());
		assertEquals("Tiene que seleccionar una forma de pago.", ShadowToast.getTextOfLatestToast());

		fila(cobrar, R.id.listaFPago, R.id.nombre, "Contado").findViewById(R.id.nombre).performClick();
		escribir(cobrar, R.id.txtEntrega, "10");
		pulsar(cobrar, R.id.cmdCobrar);
		assertFalse(cobrar.isFinishing());
		assertEquals("El importe entrega es menor que el Total de la venta.", ShadowToast.getTextOfLatestToast());

		fila(cobrar, R.id.listaFPago, R.id.nombre, "Tarjeta").findViewById(R.id.nombre).performClick();
		assertEquals("15", texto(cobrar, R.id.txtEntrega));
		assertEquals("0", texto(cobrar, R.id.txtDevolucion));
		pulsar(cobrar, R.id.cmdCobrar);
		assertTrue(cobrar.isFinishing());
		Intent r = shadowOf(cobrar).getResultIntent();
		assertEquals("Tarjeta", r.getStringExtra("FPago"));
		assertEquals("15", r.getStringExtra("Entrega"));
		devolver(caja, cobrar);
		assertEquals(2, dato("select pago from cabecera_factura"), 0);
		assertEquals(15, dato("select total from cabecera_factura"), 0.001);
	}

	// ---- job 11 -----------------------------------------------------------------------

	@Test
	public void ventaCobradaReabiertaSeCobraDeNuevoConSuNumero() {
		vender("Peinado Señora", "AliciaL", false);
		cobrar("Contado", "5");
		vender("Tinte", "LauraM", false);
		cobrar("Contado", "7");
		long primera = (long) dato("select min(numero) from cabecera_factura");

		OpcionesCaja opciones = elegirVenta(R.id.cmdModificarVenta, primera);
		devolver(caja, opciones);
		assertEquals(1, lineas());
		assertEquals("5", texto(caja, R.id.txtTotal));

		vender("Corte Niño", "JuanR", false);
		cobrar("Tarjeta", null, R.id.opFactura);
		// the A5 invoice shown bears the reopened sale's number
		Intent factura = shadowOf(caja).getNextStartedActivity();
		assertEquals(VisorListados.class.getName(), factura.getComponent().getClassName());
		assertTrue(factura.getStringExtra("html").contains("<td align=center>" + primera + "</td>"));
		// the print choice is remembered for the next charge
		assertTrue(((RadioButton) abrirCobrar().findViewById(R.id.opFactura)).isChecked());
		assertEquals(2, dato("select count(*) from cabecera_factura"), 0);
		assertEquals(10, dato("select total from cabecera_factura where numero = " + primera), 0.001);
		assertEquals(2, dato("select pago from cabecera_factura where numero = " + primera), 0);
		assertEquals(2, dato("select count(*) from detalle_factura where num_factura = " + primera), 0);
		assertEquals(1, dato("select count(*) from detalle_factura where num_factura = " + primera + " and producto = 'Corte Niño'"), 0);
	}

	@Test
	public void ventaCobradaSeBorraTrasConfirmar() {
		vender("Tinte", "LauraM", false);
		cobrar("Contado", "10");
		long numero = (long) dato("select numero from cabecera_factura");

		pulsar(caja, R.id.cmdOpciones);
		OpcionesCaja opciones = abrir(caja, OpcionesCaja.class);
		pulsar(opciones, R.id.cmdBorrarVenta);
		SeleccionVenta sel = abrir(opciones, SeleccionVenta.class);
		assertEquals("Borrar venta cobrada", texto(sel, R.id.lblTituloSelecionVenta));
		pulsar(sel, R.id.cmdAceptar);
		assertFalse(sel.isFinishing());
		assertEquals("Tiene que ingresar un numero de venta.", ShadowToast.getTextOfLatestToast());
		escribir(sel, R.id.txtNumVenta, String.valueOf(numero));
		pulsar(sel, R.id.cmdAceptar);
		devolver(opciones, sel);
		AlertDialog confirma = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirma.isShowing());
		assertEquals(1, dato("select count(*) from cabecera_factura"), 0);
		responder(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, dato("select count(*) from cabecera_factura"), 0);
		assertEquals(0, dato("select count(*) from detalle_factura"), 0);
		assertFalse(opciones.isFinishing());
	}

	// ---- job 18 -----------------------------------------------------------------------

	@Test
	public void laAyudaSeVeDesdeCobrar() throws Exception {
		vender("Tinte", "LauraM", false);
		Cobrar cobrar = abrirCobrar();
		pulsar(cobrar, R.id.cmdAyuda);
		VisorAyuda ayuda = abrir(cobrar, VisorAyuda.class);
		WebView visor = (WebView) ayuda.findViewById(R.id.visorWeb);
		assertEquals("file:///android_asset/Ayuda/AyudaTickets.html", shadowOf(visor).getLastLoadedUrl());
		InputStream pagina = ayuda.getAssets().open("Ayuda/AyudaTickets.html");
		String html = new Scanner(pagina, "UTF-8").useDelimiter("\\A").next();
		assertTrue(html.contains("Factura A5"));
		pulsar(ayuda, R.id.cmdSalir);
		assertTrue(ayuda.isFinishing());
	}
}
