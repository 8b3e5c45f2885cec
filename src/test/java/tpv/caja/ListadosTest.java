/*
 * Drives each report screen end to end under Robolectric. Setup writes three sales straight into
 * the database. listado then clicks a report button, fills the date screen and hands its result
 * back. It runs the queued background work and opens the viewer with the HTML produced. That HTML
 * is reduced to |-separated cells, so expectations read as table rows. Background tasks wait on a
 * paused executor, so runAll must come before the main looper is idled, or no viewer is started.
 */
package tpv.caja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;

import java.util.ArrayList;

import BD.BaseDatos;
import norreTec.LineaDetalle;
import norreTec.Persona;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Three sales (Alicia and Laura, cash and card, services and products, two tax rates) on
 * 31/01/2024 and 01/02/2024, then each report from its button in Listados over 30/01 - 02/02.
 */
@RunWith(RobolectricTestRunner.class)
public class ListadosTest {

	/**
	 * Receives every AsyncTask the screens start; nothing runs until runAll, so a test can check
	 * state while the report is still pending.
	 */
	private final PausedExecutorService segundoPlano = new PausedExecutorService();
	private SQLiteDatabase db;
	private Listados listados;
	/**
	 * Set by listado whenever a viewer opens; the first test uses it to press Enviar.
	 */
	private VisorListados visor;

	@Before
	public void ventas() {
		// Installed before the activity is built so that the first task it queues already lands
		// here; cerrar resets it for the next test.
		ShadowPausedAsyncTask.overrideExecutor(segundoPlano);
		// Builds and resumes the report menu; its context also opens the database the sales are
		// written to.
		listados = Robolectric.buildActivity(Listados.class).setup().get();
		db = BaseDatos.CreaConexionBD(listados);
		// Product 5 moves to 10% so the sales span two rates; the tax report's two groups depend
		// on it.
		db.execSQL("update productos set impuesto = 10 where codigo = 5"); // Esmalte uñas at 10%
		// Alicia to Ana, cash: Corte Señora + Mechas 10, 2 x Champu Vitamina 5
		venta("2024-01-31", 2, 1, 1, "S3", 1, "P1", 2);
		// Laura, no client, card: Manicura Basica 19.95, Esmalte uñas 6.25
		venta("2024-01-31", 0, 2, 2, "S8", 1, "P5", 1);
		// Laura to Isabel, cash: Tinte 7, 2 x Esmalte uñas 6.25
		venta("2024-02-01", 1, 2, 1, "S4", 1, "P5", 2);
	}

	@After
	public void cerrar() {
		ShadowPausedAsyncTask.reset();
	}

	/**
	 * Items come in pairs of code string and quantity: "S3", 1 is one of service 3 and "P1", 2 is
	 * two of product 1. A client code of 0 stores the sale with no client.
	 */
	private void venta(String fecha, long codCliente, long codEmpleado, long pago, Object... items) {
		Persona empleado = BaseDatos.ObtenerDatosEmpleado(db, codEmpleado);
		ArrayList<Object> detalles = new ArrayList<Object>();
		for (int i = 0; i < items.length; i += 2) {
			// The first letter is the item kind and is passed on as the line type; the rest is
			// parsed as the code.
			String tipo = ((String) items[i]).substring(0, 1);
			long codigo = Long.parseLong(((String) items[i]).substring(1));
			detalles.add(new LineaDetalle(BaseDatos.crearItemxCodigo(db, codigo, tipo), (Integer) items[i + 1], empleado, tipo));
		}
		BaseDatos.CrearLineaCabeceraFactura(db, detalles,
				codCliente == 0 ? null : BaseDatos.ObtenerDatosCliente(db, codCliente), empleado, pago);
		// Detail lines need the header's number, so the header is written first and the highest
		// number read back; this relies on nothing else writing an invoice between the two calls.
		long numero = BaseDatos.ObtenerUltimoNumFactura(db);
		BaseDatos.CrearDetalleFactura(db, detalles, numero);
		// The till stores today's date; these sales were made on the given day.
		db.execSQL("update cabecera_factura set fecha = ? where numero = ?", new Object[] { fecha, numero });
	}

	/**
	 * Finds views by their visible text, such as "Aceptar", and requires exactly one match so the
	 * click cannot land on another view with the same text.
	 */
	private static void pulsar(Activity a, String texto) {
		ArrayList<View> botones = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(botones, texto, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(texto, 1, botones.size());
		assertTrue(botones.get(0).performClick());
	}

	/** Asks for a report from its button over a range; gives the text of the HTML shown, or null. */
	private String listado(int boton, int desdeMes, int desdeDia, int hastaMes, int hastaDia) {
		// A report button only starts the date screen; the report is built from that screen's
		// result.
		listados.findViewById(boton).performClick();
		Intent aFechas = shadowOf(listados).getNextStartedActivity();
		assertEquals(SeleccionFechas.class.getName(), aFechas.getComponent().getClassName());
		SeleccionFechas fechas = Robolectric.buildActivity(SeleccionFechas.class, aFechas).setup().get();
		((DatePicker) fechas.findViewById(R.id.cldDesde)).updateDate(2024, desdeMes, desdeDia);
		((DatePicker) fechas.findViewById(R.id.cldHasta)).updateDate(2024, hastaMes, hastaDia);
		pulsar(fechas, "Aceptar");
		// Accepting must finish the date screen; its result code and intent are then delivered to
		// the menu by hand, because the two activities were built separately.
		assertTrue(fechas.isFinishing());
		shadowOf(listados).receiveResult(aFechas, shadowOf(fechas).getResultCode(), shadowOf(fechas).getResultIntent());
		// Runs the queued report work; idling the main looper afterwards lets its completion run
		// on the UI thread, which hides the progress bar and may start the viewer.
		segundoPlano.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, listados.findViewById(R.id.pbProgreso).getVisibility());
		// No viewer means no report was shown, as for a range with no sales; callers check for
		// null.
		Intent aVisor = shadowOf(listados).getNextStartedActivity();
		if (aVisor == null)
			return null;
		visor = Robolectric.buildActivity(VisorListados.class, aVisor).setup().get();
		String html = shadowOf((WebView) visor.findViewById(R.id.visorWeb)).getLastLoadDataWithBaseURL().data;
		// The page loaded into the WebView must be exactly the HTML passed in the intent.
		assertEquals(aVisor.getStringExtra("html"), html);
		// cells and headings as |text|text|
		return html.replaceAll("<style.*</style>", "").replaceAll("<[^>]*>", "|").replaceAll("\\|+", "|");
	}

	private String listado(int boton) {
		// DatePicker months start at 0, so 0, 30 to 1, 2 is 30/01/2024 to 02/02/2024, covering all
		// three sales.
		return listado(boton, 0, 30, 1, 2);
	}

	@Test
	public void cajaDiariaConTotalesPorTipoYFormaDePago_yCompartir() {
		String t = listado(R.id.cmdCajaDiariaGeneral);
		assertTrue(t, t.contains("|Caja diaria general|Desde = 30/01/2024 Hasta = 02/02/2024|"));
		// Net and tax come from the gross at 18%: 10 / 1.18 gives 8.47 net and 1.53 tax.
		assertTrue(t, t.contains("|1|31/01/2024|Ana Martinez Lopez|Corte Señora + Mechas|Alicia Lopez Garcia|Contado|8.47|0|1.53|10|"));
		assertTrue(t, t.contains("|2|31/01/2024|Generico|Manicura Basica|Laura Martinez Perez|Tarjeta|16.91|0|3.04|19.95|"));
		// Two of product 5 at 6.25 make 12.5 at 10%: 12.5 / 1.10 gives 11.36 net and 1.14 tax.
		assertTrue(t, t.contains("|3|01/02/2024|Isabel Garcia Martinez|Esmalte uñas|Laura Martinez Perez|Contado|11.36|0|1.14|12.5|"));
		assertTrue("newest first", t.indexOf("|3|01/02/2024|") < t.indexOf("|2|31/01/2024|"));
		// Each detail line counts as a sale: six lines, 10 + 10 + 19.95 + 6.25 + 7 + 12.5 = 65.7.
		assertTrue(t, t.contains("|Nº ventas = 6|Total = |65.7|"));
		assertTrue(t, t.contains("|Total productos = |28.75|Total servicios = |36.95|"));
		// Cash is the first and third sales, 20 + 19.5 = 39.5; card is the second, 19.95 + 6.25 =
		// 26.2.
		assertTrue(t, t.contains("|Forma de pago|Total|Contado|39.5|Tarjeta|26.2|"));

		// The viewer's send button wraps an ACTION_SEND intent carrying the raw HTML inside a
		// chooser.
		pulsar(visor, "Enviar");
		Intent elegir = shadowOf(visor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, elegir.getAction());
		Intent enviar = elegir.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, enviar.getAction());
		assertEquals("text/html", enviar.getType());
		assertTrue(enviar.getStringExtra(Intent.EXTRA_TEXT).contains("<td>Manicura Basica</td>"));
	}

	@Test
	public void ventasPorServiciosPorProductosYPorEmpleados() {
		String t = listado(R.id.cmdVentasXServicios);
		assertTrue(t, t.startsWith("|Ventas por servicios|"));
		assertTrue(t, t.contains("|Tinte|Laura Martinez Perez|Contado|5.93|0|1.07|7|"));
		assertFalse(t, t.contains("Champu") || t.contains("Esmalte"));
		assertTrue("newest first", t.indexOf("|3|01/02/2024|") < t.indexOf("|1|31/01/2024|"));
		// Only the three service lines remain: 10 + 19.95 + 7 = 36.95.
		assertTrue(t, t.contains("|Nº ventas = 3|Total = |36.95|Total servicios = |36.95|"));

		t = listado(R.id.cmdVentasXProductos);
		assertTrue(t, t.startsWith("|Ventas por productos|"));
		assertTrue(t, t.contains("|1|31/01/2024|Ana Martinez Lopez|Champu Vitamina|Alicia Lopez Garcia|Contado|8.47|0|1.53|10|"));
		assertFalse(t, t.contains("Tinte"));
		// Only the product lines remain: 10 + 6.25 + 12.5 = 28.75.
		assertTrue(t, t.contains("|Nº ventas = 3|Total = |28.75|Total productos = |28.75|"));

		t = listado(R.id.cmdVentasXEmpleados);
		// Employee 1 sold 10 in products and 10 in services, 20 in all. Employee 2 sold 6.25 +
		// 12.5 = 18.75 and 19.95 + 7 = 26.95, 45.7 in all. Together that is 65.7.
		assertTrue(t, t.contains("|Nombre|Productos|Servicios|Total|Alicia Lopez Garcia|10|10|20|Laura Martinez Perez|18.75|26.95|45.7|Total = |65.7|"));
	}

	@Test
	public void ventasPorSeccionesConSubtotalPorSeccion() {
		String t = listado(R.id.cmdVentasServXSecciones);
		assertTrue(t, t.startsWith("|Ventas de servicios por secciones|"));
		// Services grouped by section with a subtotal each: Peluqueria 7 + 10 = 17 and Manicura
		// 19.95. The [^P]* gaps cannot cross a P, so the named rows must sit inside their own
		// group.
		assertTrue(t, t.matches(".*\\|Peluqueria\\|01/02/2024\\|3\\|[^P]*Tinte\\|.*\\|Corte Señora \\+ Mechas\\|[^P]*\\|Total Peluqueria = \\|17\\|"
				+ "Manicura\\|31/01/2024\\|2\\|Generico\\|Manicura Basica\\|.*\\|Total Manicura = \\|19.95\\|Nº ventas = 3\\|Total = \\|36.95\\|.*"));

		t = listado(R.id.cmdVentasProdXSecciones);
		assertTrue(t, t.startsWith("|Ventas de productos por secciones|"));
		// Products: Peluqueria holds the 10 of shampoo and Manicura both nail-polish lines, 6.25 +
		// 12.5 = 18.75. The newer sale comes first inside each group.
		assertTrue(t, t.matches(".*\\|Peluqueria\\|31/01/2024\\|1\\|.*\\|Champu Vitamina\\|.*\\|Total Peluqueria = \\|10\\|"
				+ "Manicura\\|01/02/2024\\|3\\|.*\\|31/01/2024\\|2\\|.*\\|Total Manicura = \\|18.75\\|Nº ventas = 3\\|Total = \\|28.75\\|.*"));
	}

	/** Each rate is one group, its days inside it, whatever order the days come in. */
	@Test
	public void impuestosRepercutidosPorTipoDeImpuesto() {
		String t = listado(R.id.cmdImpuestos);
		assertTrue(t, t.startsWith("|Impuestos repercutidos|"));
		// Each day's gross is split at its rate, 6.25 / 1.10 giving 5.68 and 0.57. The group total
		// 17.05 matches 18.75 / 1.10 rounded, not the rows' sum 5.68 + 11.36 = 17.04.
		assertTrue(t, t.contains("|Cantidad repercutida al 10%|31/01/2024|5.68|0.57|6.25|01/02/2024|11.36|1.14|12.5|Total 10% = 17.05|1.7|18.75|"));
		// At 18%, 31/01 joins two services and the shampoos: 10 + 10 + 19.95 = 39.95, of which
		// 33.86 is net.
		assertTrue(t, t.contains("|Cantidad repercutida al 18%|31/01/2024|33.86|6.09|39.95|01/02/2024|5.93|1.07|7|Total 18% = 39.79|7.16|46.95|"));
		assertTrue(t, t.contains("|Total  = 56.83|8.87|65.7|"));
		assertEquals(t, t.indexOf("repercutida al 10%"), t.lastIndexOf("repercutida al 10%"));
	}

	@Test
	public void sinVentasEnElRangoOCancelandoNoSeMuestraNada() {
		int[] botones = { R.id.cmdCajaDiariaGeneral, R.id.cmdVentasXServicios, R.id.cmdVentasXProductos, R.id.cmdVentasXEmpleados,
				R.id.cmdVentasServXSecciones, R.id.cmdVentasProdXSecciones, R.id.cmdImpuestos };
		// 1, 2 to 11, 31 is 02/02/2024 to 31/12/2024, starting the day after the last sale, so
		// every report comes back empty and no viewer opens.
		for (int boton : botones)
			assertNull(listado(boton, 1, 2, 11, 31));
		// the day before the first sale
		assertNull(listado(R.id.cmdCajaDiariaGeneral, 0, 1, 0, 30));

		// Cancelling: the date screen's Salir returns RESULT_CANCELED, after which no report task
		// is queued and no viewer starts.
		listados.findViewById(R.id.cmdVentasXEmpleados).performClick();
		Intent aFechas = shadowOf(listados).getNextStartedActivity();
		SeleccionFechas fechas = Robolectric.buildActivity(SeleccionFechas.class, aFechas).setup().get();
		pulsar(fechas, "Salir");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(fechas).getResultCode());
		shadowOf(listados).receiveResult(aFechas, Activity.RESULT_CANCELED, shadowOf(fechas).getResultIntent());
		assertFalse(segundoPlano.hasQueuedTasks());
		assertNull(shadowOf(listados).getNextStartedActivity());

		// The menu's own Salir closes it.
		pulsar(listados, "Salir");
		assertTrue(listados.isFinishing());
	}
}
