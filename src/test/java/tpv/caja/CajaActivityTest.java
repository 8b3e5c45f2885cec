/*
 * Drives the till screen through EnCaja, which builds CajaActivity and supplies taps, opening of
 * sub-screens (abrir) and the hand-back of their results (devolver). Tests sell items with chosen
 * employees, edit lines, apply discounts and charge through Cobrar. Then they check the totals
 * shown and the cabecera_factura and detalle_factura rows written. Charged sales are reopened or
 * deleted through OpcionesCaja and SeleccionVenta. Every test runs on a landscape 1280×800dp
 * configuration.
 */
package tpv.caja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tpv.caja.EnCaja.escribir;
import static tpv.caja.EnCaja.fila;
import static tpv.caja.EnCaja.idle;
import static tpv.caja.EnCaja.pulsar;
import static tpv.caja.EnCaja.texto;
import static tpv.caja.EnCaja.tocar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Selling in the till, charging, charged sales and the help page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CajaActivityTest {

	private EnCaja t;
	private CajaActivity caja;

	@Before
	public void abrirCaja() {
		t = new EnCaja();
		caja = t.caja;
	}

	// ---- helpers: the user's taps (the common ones are EnCaja's) ---------------------------

	private static void responder(int boton) {
		// Presses a button on the latest dialog, then idles so the work its handler posts is done
		// before the next assertion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick();
		idle();
	}

	private void pulsarLinea(String item) {
		// Tapping a line's name offers delete or discount in a dialog.
		tocar(fila(caja, R.id.listaDetalles, R.id.nombre, item).findViewById(R.id.nombre));
	}

	private void cobrar(String forma, String entrega) {
		// Without a print choice, the charge is made with printing off.
		cobrar(forma, entrega, R.id.opNoImprime);
	}

	private void cobrar(String forma, String entrega, int impresion) {
		Cobrar cobrar = t.abrirCobrar();
		pulsar(cobrar, impresion);
		t.cobrar(cobrar, forma, entrega);
	}

	/** OpcionesCaja, then the sale picked in SeleccionVenta by tapping its number. */
	private OpcionesCaja elegirVenta(int boton, long numero) {
		pulsar(caja, R.id.cmdOpciones);
		OpcionesCaja opciones = t.abrir(caja, OpcionesCaja.class);
		pulsar(opciones, boton);
		SeleccionVenta sel = t.abrir(opciones, SeleccionVenta.class);
		// Tapping a sale number fills txtNumVenta, which is checked before accepting.
		fila(sel, R.id.ListaVentas, R.id.lblNumero, String.valueOf(numero)).findViewById(R.id.lblNumero).performClick();
		assertEquals(String.valueOf(numero), texto(sel, R.id.txtNumVenta));
		pulsar(sel, R.id.cmdAceptar);
		// The chosen sale goes back to OpcionesCaja, which acts on it; the caller hands
		// OpcionesCaja's own result on to the till.
		t.devolver(opciones, sel);
		return opciones;
	}

	private double dato(String sql) {
		// The single value EnCaja reads is parsed as a double, so counts and codes are compared
		// with a delta.
		return Double.parseDouble(t.dato(sql));
	}

	private int lineas() {
		// Idling first applies list updates posted by the last action before the lines are
		// counted.
		idle();
		return ((ListView) caja.findViewById(R.id.listaDetalles)).getAdapter().getCount();
	}

	// ---- selling in the till ----------------------------------------------------------

	@Test
	public void ventaConEmpleadosLineaEditadaYDescuentoTotal() {
		t.vender("Peinado Señora", "AliciaL");
		// The same service with the same employee twice merges into one line of quantity 2.
		t.vender("Peinado Señora", "AliciaL");
		t.vender("Tinte", "LauraM");
		pulsar(caja, R.id.Productos);
		tocar(fila(caja, R.id.PanelProductos, R.id.boton, "Champu Vitamina").findViewById(R.id.boton));
		SelEmpleado sel = t.abrir(caja, SelEmpleado.class);
		((CheckBox) sel.findViewById(R.id.chkFijarEmpleado)).setChecked(true);
		tocar(fila(sel, R.id.panelEmpleados, R.id.label, "JuanR").findViewById(R.id.boton));
		t.devolver(caja, sel);
		tocar(fila(caja, R.id.PanelProductos, R.id.boton, "Champu Vitamina").findViewById(R.id.boton));
		assertNull(shadowOf(caja).getNextStartedActivity()); // employee fixed: no selector, same line
		assertEquals(3, lineas());
		View peinado = fila(caja, R.id.listaDetalles, R.id.nombre, "Peinado Señora");
		assertEquals("2", ((TextView) peinado.findViewById(R.id.cantidad)).getText().toString());
		assertEquals("10", ((TextView) peinado.findViewById(R.id.precio)).getText().toString());
		assertEquals("Laura", ((TextView) fila(caja, R.id.listaDetalles, R.id.nombre, "Tinte").findViewById(R.id.empleado)).getText().toString());
		// The line price column shows line totals: 10 for the two hairstyles, 7 for the dye and 10
		// for the shampoo line make 27.
		assertEquals("27", texto(caja, R.id.txtTotal));

		// line edited: a tap offers delete or discount; 10% off the dye, two of them, done by Juan
		pulsarLinea("Tinte");
		responder(DialogInterface.BUTTON_NEGATIVE);
		ModificarLineaVenta mod = t.abrir(caja, ModificarLineaVenta.class);
		assertEquals("Tinte", texto(mod, R.id.lblNomProducto));
		escribir(mod, R.id.txtDescuento, "."); // a number begun with its point changes nothing yet
		assertEquals("7", texto(mod, R.id.txtTotal));
		escribir(mod, R.id.txtDescuento, "10");
		// The line amount is unit price × quantity × (1 − discount): 7 × 1 × 0.9 = 6.3.
		assertEquals("6.3", texto(mod, R.id.txtTotal));
		escribir(mod, R.id.txtCantidad, "2");
		// With quantity 2 the amount is 7 × 2 × 0.9 = 12.6.
		assertEquals("12.6", texto(mod, R.id.txtTotal));
		escribir(mod, R.id.txtPrecio, "8"); // the discount applies to a new price too
		// With price 8 it is 8 × 2 × 0.9 = 14.4; back at price 7 it is 12.6 again.
		assertEquals("14.4", texto(mod, R.id.txtTotal));
		escribir(mod, R.id.txtPrecio, "7");
		assertEquals("12.6", texto(mod, R.id.txtTotal));
		fila(mod, R.id.lista, R.id.nombre, "Juan").performClick();
		assertEquals("Juan Rodriguez Garcia", texto(mod, R.id.txtEmpleado));
		pulsar(mod, R.id.cmdAceptar);
		t.devolver(caja, mod);
		View tinte = fila(caja, R.id.listaDetalles, R.id.nombre, "Tinte");
		assertEquals("12.6", ((TextView) tinte.findViewById(R.id.precio)).getText().toString());
		assertEquals("2", ((TextView) tinte.findViewById(R.id.cantidad)).getText().toString());
		assertEquals("Juan", ((TextView) tinte.findViewById(R.id.empleado)).getText().toString());
		// 10 + 12.6 + 10 = 32.6.
		assertEquals("32.6", texto(caja, R.id.txtTotal));

		// 10.5% off the whole sale, typed with a decimal comma
		pulsar(caja, R.id.btnDescuento);
		// The discount button hides once pressed.
		assertEquals(View.INVISIBLE, caja.findViewById(R.id.btnDescuento).getVisibility());
		DescuentoTotal dto = t.abrir(caja, DescuentoTotal.class);
		assertEquals("32.6", texto(dto, R.id.txtImporte));
		escribir(dto, R.id.txtDescuento, "10,5");
		pulsar(dto, R.id.cmdAceptar);
		t.devolver(caja, dto);
		// 32.6 × (1 − 0.105) = 29.177, shown rounded to 29.18.
		assertEquals("29.18", texto(caja, R.id.txtTotal));

		// a line deleted, then the list cleared
		pulsarLinea("Peinado Señora");
		responder(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, lineas());
		// With the 10 hairstyle line gone, (12.6 + 10) × 0.895 = 20.227 shows as 20.23, so the
		// whole-sale discount stays applied to the lines left.
		assertEquals("20.23", texto(caja, R.id.txtTotal));
		pulsar(caja, R.id.LimpiaLista);
		assertEquals(0, lineas());
		assertEquals("0", texto(caja, R.id.txtTotal));
	}

	@Test
	public void laRejillaDeEmpleadosTieneElTamanoPedidoYCadaFilaSuFoto() {
		// 45 employees without a photo after the three with one: the grid scrolls and reuses rows
		t.db.execSQL("insert into empleados (nombre, apellidos, foto) with recursive n(i) as (select 1 union all "
				+ "select i + 1 from n where i < 45) select 'Empleado' || i, '', '' from n");
		tocar(fila(caja, R.id.PanelProductos, R.id.boton, "Tinte").findViewById(R.id.boton));
		SelEmpleado sel = t.abrir(caja, SelEmpleado.class);
		GridView rejilla = (GridView) sel.findViewById(R.id.panelEmpleados);
		idle();
		View primera = rejilla.getChildAt(0);
		assertEquals(250, primera.findViewById(R.id.boton).getHeight()); // the size SelEmpleado sets
		assertNotNull(((ImageView) primera.findViewById(R.id.boton)).getDrawable());
		// Scrolling one row plus a pixel pushes the first row out, so the grid reuses row views.
		// Every row still visible must then show no drawable, which fails if a reused view kept an
		// earlier photo.
		rejilla.scrollListBy(primera.getHeight() + 1);
		idle();
		assertTrue(rejilla.getFirstVisiblePosition() > 0);
		for (int i = 0; i < rejilla.getChildCount(); i++)
			assertNull(((ImageView) rejilla.getChildAt(i).findViewById(R.id.boton)).getDrawable());
	}

	// ---- charging ---------------------------------------------------------------------

	@Test
	public void cobroEnEfectivoConCambioGuardaCabeceraYLineas() {
		t.vender("Peinado Señora", "AliciaL");
		t.vender("Peinado Señora", "AliciaL");
		t.vender("Tinte", "LauraM");
		Cobrar cobrar = t.abrirCobrar();
		// 10 for the hairstyle line plus 7 for the dye.
		assertEquals("17", texto(cobrar, R.id.txtTotal));
		fila(cobrar, R.id.listaFPago, R.id.nombre, "Contado").findViewById(R.id.nombre).performClick();
		assertEquals("Contado", texto(cobrar, R.id.lblFPago));
		escribir(cobrar, R.id.txtEntrega, "20,5"); // a comma is taken as the decimal point
		// 20.5 − 17 = 3.5 change.
		assertEquals("3.5", texto(cobrar, R.id.txtDevolucion));
		pulsar(cobrar, R.id.cmdCobrar);
		t.devolver(caja, cobrar);

		assertEquals(1, dato("select count(*) from cabecera_factura"), 0);
		long numero = (long) dato("select numero from cabecera_factura");
		assertEquals(17, dato("select total from cabecera_factura"), 0.001);
		// Contado is stored as payment code 1 here, and Tarjeta as 2 in the next test.
		assertEquals(1, dato("select pago from cabecera_factura"), 0);
		// The tax is the 18% part of a price that includes it: 17 − 17 / 1.18 ≈ 2.59.
		assertEquals(17 - 17 / 1.18, dato("select impuesto from cabecera_factura"), 0.01);
		// Two detail rows are stored, because the doubled hairstyle is one line with unidades 2.
		assertEquals(2, dato("select count(*) from detalle_factura where num_factura = " + numero), 0);
		assertEquals(10, dato("select precio from detalle_factura where producto = 'Peinado Señora' and unidades = 2"), 0.001);
		assertEquals(2, dato("select codempleado from detalle_factura where producto = 'Tinte'"), 0);
		// the till is ready for the next sale
		assertEquals(0, lineas());
		assertEquals("0", texto(caja, R.id.txtTotal));
	}

	@Test
	public void tarjetaTomaElTotalYSinFormaDePagoOConPocaEntregaNoSeCobra() {
		t.vender("Tinte + Peinar", "AliciaL");
		// leaving the charge screen stores nothing and keeps the sale in the till
		Cobrar salir = t.abrirCobrar();
		pulsar(salir, R.id.cmdSalir);
		t.devolver(caja, salir);
		assertEquals(0, dato("select count(*) from cabecera_factura"), 0);
		assertEquals(1, lineas());

		Cobrar cobrar = t.abrirCobrar();
		// With no payment method chosen, the charge screen stays open and shows a toast.
		pulsar(cobrar, R.id.cmdCobrar);
		assertFalse(cobrar.isFinishing());
		assertEquals("Tiene que seleccionar una forma de pago.", ShadowToast.getTextOfLatestToast());

		fila(cobrar, R.id.listaFPago, R.id.nombre, "Contado").findViewById(R.id.nombre).performClick();
		escribir(cobrar, R.id.txtEntrega, "10");
		// An amount handed over of 10 against a total of 15 is refused.
		pulsar(cobrar, R.id.cmdCobrar);
		assertFalse(cobrar.isFinishing());
		assertEquals("El importe entrega es menor que el Total de la venta.", ShadowToast.getTextOfLatestToast());

		fila(cobrar, R.id.listaFPago, R.id.nombre, "Tarjeta").findViewById(R.id.nombre).performClick();
		// Picking the card fills the amount handed over with the total and leaves no change.
		assertEquals("15", texto(cobrar, R.id.txtEntrega));
		assertEquals("0", texto(cobrar, R.id.txtDevolucion));
		pulsar(cobrar, R.id.cmdCobrar);
		assertTrue(cobrar.isFinishing());
		Intent r = shadowOf(cobrar).getResultIntent();
		assertEquals("Tarjeta", r.getStringExtra("FPago"));
		// The result hands the method's name and the amount back to the till as extras.
		assertEquals("15", r.getStringExtra("Entrega"));
		t.devolver(caja, cobrar);
		assertEquals(2, dato("select pago from cabecera_factura"), 0);
		assertEquals(15, dato("select total from cabecera_factura"), 0.001);
	}

	// ---- charged sales ----------------------------------------------------------------

	@Test
	public void ventaCobradaReabiertaSeCobraDeNuevoConSuNumero() {
		t.vender("Peinado Señora", "AliciaL");
		cobrar("Contado", "5");
		t.vender("Tinte", "LauraM");
		cobrar("Contado", "7");
		// The smaller number is the first of the two sales charged.
		long primera = (long) dato("select min(numero) from cabecera_factura");

		OpcionesCaja opciones = elegirVenta(R.id.cmdModificarVenta, primera);
		t.devolver(caja, opciones);
		// Reopening loads that sale's single line of 5 back into the till.
		assertEquals(1, lineas());
		assertEquals("5", texto(caja, R.id.txtTotal));

		t.vender("Corte Niño", "JuanR");
		// Charged by card with invoice printing chosen, with no amount typed.
		cobrar("Tarjeta", null, R.id.opFactura);
		// the A5 invoice shown bears the reopened sale's number
		Intent factura = shadowOf(caja).getNextStartedActivity();
		assertEquals(VisorListados.class.getName(), factura.getComponent().getClassName());
		assertTrue(factura.getStringExtra("html").contains("<td align=center>" + primera + "</td>"));
		// the print choice is remembered for the next charge
		assertTrue(((RadioButton) t.abrirCobrar().findViewById(R.id.opFactura)).isChecked());
		assertEquals(2, dato("select count(*) from cabecera_factura"), 0);
		// Still two headers: charging the reopened sale rewrote sale primera as 5 + 5 = 10 by
		// card, with both lines, instead of adding a third sale.
		assertEquals(10, dato("select total from cabecera_factura where numero = " + primera), 0.001);
		assertEquals(2, dato("select pago from cabecera_factura where numero = " + primera), 0);
		assertEquals(2, dato("select count(*) from detalle_factura where num_factura = " + primera), 0);
		assertEquals(1, dato("select count(*) from detalle_factura where num_factura = " + primera + " and producto = 'Corte Niño'"), 0);
	}

	@Test
	public void ventaCobradaSeBorraTrasConfirmar() {
		t.vender("Tinte", "LauraM");
		cobrar("Contado", "10");
		long numero = (long) dato("select numero from cabecera_factura");

		pulsar(caja, R.id.cmdOpciones);
		OpcionesCaja opciones = t.abrir(caja, OpcionesCaja.class);
		pulsar(opciones, R.id.cmdBorrarVenta);
		SeleccionVenta sel = t.abrir(opciones, SeleccionVenta.class);
		assertEquals("Borrar venta cobrada", texto(sel, R.id.lblTituloSelecionVenta));
		pulsar(sel, R.id.cmdAceptar);
		assertFalse(sel.isFinishing());
		// Accepting with no number typed is refused and the selector stays open.
		assertEquals("Tiene que ingresar un numero de venta.", ShadowToast.getTextOfLatestToast());
		escribir(sel, R.id.txtNumVenta, String.valueOf(numero));
		pulsar(sel, R.id.cmdAceptar);
		t.devolver(opciones, sel);
		AlertDialog confirma = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirma.isShowing());
		// Nothing is deleted until the confirmation's positive button is pressed.
		assertEquals(1, dato("select count(*) from cabecera_factura"), 0);
		responder(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, dato("select count(*) from cabecera_factura"), 0);
		// Both the header and its detail lines are removed.
		assertEquals(0, dato("select count(*) from detalle_factura"), 0);
		// OpcionesCaja stays open after the deletion.
		assertFalse(opciones.isFinishing());
	}

	// ---- the help page ----------------------------------------------------------------

	@Test
	public void laAyudaSeVeDesdeCobrar() throws Exception {
		t.vender("Tinte", "LauraM");
		Cobrar cobrar = t.abrirCobrar();
		pulsar(cobrar, R.id.cmdAyuda);
		VisorAyuda ayuda = t.abrir(cobrar, VisorAyuda.class);
		WebView visor = (WebView) ayuda.findViewById(R.id.visorWeb);
		// The help screen loads the tickets help page from the app assets.
		assertEquals("file:///android_asset/Ayuda/AyudaTickets.html", shadowOf(visor).getLastLoadedUrl());
		InputStream pagina = ayuda.getAssets().open("Ayuda/AyudaTickets.html");
		// The \A delimiter makes the whole stream a single token, so next() returns the entire
		// page.
		String html = new Scanner(pagina, "UTF-8").useDelimiter("\\A").next();
		assertTrue(html.contains("Factura A5"));
		pulsar(ayuda, R.id.cmdSalir);
		assertTrue(ayuda.isFinishing());
	}
}
