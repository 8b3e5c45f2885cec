package BD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import norreTec.LineaDetalle;
import norreTec.LineaListaVentas;
import norreTec.Persona;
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

	@Test
	public void unaInstalacionNuevaCreaLasTablasYLosDatosDePrueba() {
		assertEquals(3, contar("select count(*) from seccion"));
		assertEquals(7, contar("select count(*) from productos"));
		assertEquals(11, contar("select count(*) from servicios"));
		assertEquals(3, contar("select count(*) from empleados"));
		assertEquals(2, contar("select count(*) from clientes"));
		assertEquals(2, contar("select count(*) from formaspago"));
		assertEquals(1, contar("select count(*) from Opciones"));
		assertEquals(2, contar("select num_decimales from Opciones"));
		for (String tabla : new String[] { "imagenes_cliente", "registro", "cabecera_factura", "detalle_factura", "agenda" })
			assertEquals(0, contar("select count(*) from " + tabla));
	}

	@Test
	public void unaVentaGuardadaSeLeeConSusTotales() {
		Persona empleado = BaseDatos.ObtenerDatosEmpleado(db, 1);
		Persona cliente = BaseDatos.ObtenerDatosCliente(db, 2);
		ArrayList<Object> detalles = new ArrayList<Object>();
		detalles.add(new LineaDetalle(BaseDatos.crearItemxCodigo(db, 3, "S"), 2, empleado, "S"));
		detalles.add(new LineaDetalle(BaseDatos.crearItemxCodigo(db, 1, "P"), 1, empleado, "P"));

		BaseDatos.CrearLineaCabeceraFactura(db, detalles, cliente, empleado, 1);
		long numero = BaseDatos.ObtenerUltimoNumFactura(db);
		BaseDatos.CrearDetalleFactura(db, detalles, numero);

		LineaListaVentas[] ventas = BaseDatos.Ultimas20Ventas(db);
		assertEquals(1, ventas.length);
		assertEquals(numero, ventas[0].getNumfactura());
		assertEquals("Ana Martinez Lopez", ventas[0].getCliente());
		assertEquals("Alicia Lopez Garcia", ventas[0].getEmpleado());
		assertEquals(25.0, ventas[0].getTotal(), 0.001);

		ArrayList<Object> leidos = BaseDatos.ObtenerDetallesVenta(db, numero);
		assertEquals(2, leidos.size());
		LineaDetalle servicio = (LineaDetalle) leidos.get(0);
		assertEquals("Corte Señora + Mechas", servicio.getProd().getNombre());
		assertEquals(2, servicio.getCantidad(), 0.001);
		assertEquals(20, servicio.getTotal(), 0.001);
		assertEquals("Champu Vitamina", ((LineaDetalle) leidos.get(1)).getProd().getNombre());
		assertEquals(25, LineaDetalle.SumaDetalles(leidos), 0.001);
	}

	/** Job 19: the loaders give the sections and product codes that their comments describe. */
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
}
