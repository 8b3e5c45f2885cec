package tpv.caja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import BD.BaseDatos;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The user's taps in the till and in the screens it opens (test helper, not a test; its static taps serve every test). */
public class EnCaja {

	final CajaActivity caja;
	final SQLiteDatabase db;
	/**
	 * The intent that started each opened screen. devolver needs it to return the result to the
	 * right request.
	 */
	private final Map<Activity, Intent> pedidos = new HashMap<Activity, Intent>();

	/**
	 * Starts the main menu offline on a fresh install (it records the demo licence), runs antes on the
	 * database (e.g. the company's data), connects the Wi-Fi (for Internet.isOnline) and opens the till
	 * with the menu's Caja button.
	 */
	EnCaja(String... antes) {
		redes(false);
		PantallaPrincipal menu = PantallaPrincipalTest.arrancar();
		for (String sql : antes)
			BaseDatos.CreaConexionBD(menu).execSQL(sql);
		// Online from here on, so the till sees Internet.isOnline true.
		redes(true);
		pulsar(menu, R.id.btnCaja);
		caja = abrir(menu, CajaActivity.class);
		db = BaseDatos.CreaConexionBD(caja);
	}

	/**
	 * Describes the Wi-Fi and mobile networks with their type names (Internet.isOnline reads them): Wi-Fi
	 * connected or not, mobile data never.
	 */
	public static void redes(boolean conectada) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clears the networks left by earlier calls first.
		shadowOf(cm).clearAllNetworks();
		// Indexed by type: TYPE_MOBILE is 0 and TYPE_WIFI is 1, so nombres[tipo] is that type's
		// name.
		String[] nombres = { "MOBILE", "WIFI" };
		for (int tipo : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			boolean si = conectada && tipo == ConnectivityManager.TYPE_WIFI;
			// Always available; connected only for Wi-Fi when conectada is true.
			NetworkInfo red = ShadowNetworkInfo.newInstance(si ? NetworkInfo.DetailedState.CONNECTED
					: NetworkInfo.DetailedState.DISCONNECTED, tipo, 0, true, si);
			ReflectionHelpers.setField(red, "mTypeName", nombres[tipo]);
			shadowOf(cm).setNetworkInfo(tipo, red);
		}
	}

	static void idle() {
		// Runs the main looper's queued work, so clicks, results and list layouts take effect
		// before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the screen that desde asked for, checking it is clase. */
	<T extends Activity> T abrir(Activity desde, Class<T> clase) {
		// Takes the next started intent off the queue, so screens must be opened in the order they
		// were started.
		Intent pedido = shadowOf(desde).getNextStartedActivity();
		assertEquals(clase.getName(), pedido.getComponent().getClassName());
		// setup drives the screen through create, start and resume with that intent.
		T hija = Robolectric.buildActivity(clase, pedido).setup().get();
		pedidos.put(hija, pedido);
		return hija;
	}

	/** The finished screen's result, back to the one that opened it. */
	void devolver(Activity desde, Activity hija) {
		// The screen must have finished, or there is no result yet.
		assertTrue(hija.isFinishing());
		shadowOf(desde).receiveResult(pedidos.get(hija), shadowOf(hija).getResultCode(), shadowOf(hija).getResultIntent());
		idle();
	}

	static void pulsar(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** The row of a list or grid whose view campo shows texto. */
	static View fila(Activity a, int lista, int campo, String texto) {
		idle();
		ViewGroup l = (ViewGroup) a.findViewById(lista);
		// Only rows laid out as children are searched; a row scrolled out of view is not found.
		for (int i = 0; i < l.getChildCount(); i++) {
			TextView t = (TextView) l.getChildAt(i).findViewById(campo);
			if (texto.equals(t.getText().toString()))
				return l.getChildAt(i);
		}
		throw new AssertionError(texto + " no aparece");
	}

	static void tocar(View v) {
		v.performClick();
		idle();
	}

	static int filas(Activity a, int lista) {
		idle();
		// Counts laid-out row views, not the adapter's items.
		return ((ViewGroup) a.findViewById(lista)).getChildCount();
	}

	public static void escribir(Activity a, int id, String texto) {
		((EditText) a.findViewById(id)).setText(texto);
	}

	public static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a service or product and the employee in SelEmpleado. */
	void vender(String item, String empleado) {
		tocar(fila(caja, R.id.PanelProductos, R.id.boton, item).findViewById(R.id.boton));
		SelEmpleado sel = abrir(caja, SelEmpleado.class);
		tocar(fila(sel, R.id.panelEmpleados, R.id.label, empleado).findViewById(R.id.boton));
		devolver(caja, sel);
	}

	/** BuscarClientes from the till: fills one field, searches and taps the only client found. */
	void buscarCliente(int campo, String valor, String nombre) {
		pulsar(caja, R.id.cmdBuscarCliente);
		Activity buscar = abrir(caja, tpv.clientes.BuscarClientes.class);
		escribir(buscar, campo, valor);
		pulsar(buscar, R.id.cmdBuscar);
		// Exactly one client must match valor.
		assertEquals(1, filas(buscar, R.id.lista));
		tocar(fila(buscar, R.id.lista, R.id.nombre, nombre));
		devolver(caja, buscar);
	}

	Cobrar abrirCobrar() {
		pulsar(caja, R.id.cmdCobrar);
		return abrir(caja, Cobrar.class);
	}

	/** Payment method and cash handed over (null: none typed), then Cobrar's charge button. */
	void cobrar(Cobrar cobrar, String forma, String entrega) {
		tocar(fila(cobrar, R.id.listaFPago, R.id.nombre, forma).findViewById(R.id.nombre));
		if (entrega != null)
			escribir(cobrar, R.id.txtEntrega, entrega);
		pulsar(cobrar, R.id.cmdCobrar);
		devolver(caja, cobrar);
	}

	String dato(String sql) {
		return dato(db, sql);
	}

	/** The first column of the query's first row (null: no row). */
	public static String dato(SQLiteDatabase db, String sql) {
		Cursor c = db.rawQuery(sql, null);
		// Null when there is no row; a NULL column also comes back null.
		String d = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return d;
	}
}
