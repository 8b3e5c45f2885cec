package BD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import norreTec.Producto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tpv.caja.EnCaja;

@RunWith(RobolectricTestRunner.class)
public class BaseDatosTest {

	private SQLiteDatabase db;

	@Before
	public void abrir() {
		db = BaseDatos.CreaConexionBD(Robolectric.buildActivity(Activity.class).get());
	}

	private long contar(String sql) {
		return Long.parseLong(EnCaja.dato(db, sql));
	}

	/** The loaders give the sections and product codes that their comments describe. */
	@Test
	public void losCargadoresDeEjemploCreanSusSeccionesYProductos() {
		BaseDatos.InsertarItemsDePrueba(db);
		assertEquals(10, contar("select count(*) from seccion"));
		assertEquals(200, contar("select count(*) from productos"));
		assertEquals(20, contar("select count(*) from productos where seccion = 2 and codigo between 21 and 40"));

		BaseDatos.InsertarItems(db);
		assertEquals(11, contar("select count(*) from seccion"));
		assertEquals(35, contar("select count(*) from productos where seccion = 1000 and codigo between 1001 and 1035"));
		Producto[] seccion1000 = BaseDatos.CrearMatrizProductosxFamilia(db, 1000);
		assertEquals(35, seccion1000.length);
		assertTrue(seccion1000[0].getNombre().endsWith("Seccion 1000"));
	}

	/** The table check recreates missing tables, leaves existing ones, and seeds only when every table is empty. */
	@Test
	public void laComprobacionDeTablasCreaLasQueFaltanYSiembraSoloUnaBaseVacia() {
		hosteleriaSQLiteHelper ayudante = new hosteleriaSQLiteHelper(null, "peluqueria.db", null, 3);
		long secciones = contar("select count(*) from seccion");
		ayudante.ComprobacionTablas(db); // imagenes_cliente and the sales tables are empty on a fresh install
		assertEquals(secciones, contar("select count(*) from seccion"));

		db.execSQL("drop table registro");
		for (String tabla : new String[] { "seccion", "productos", "empleados", "clientes", "servicios", "formaspago", "Opciones" })
			db.execSQL("delete from " + tabla);
		ayudante.ComprobacionTablas(db);
		assertEquals(0, contar("select count(*) from registro"));
		assertEquals(secciones, contar("select count(*) from seccion"));
	}
}
