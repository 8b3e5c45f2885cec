/*
 * Starts the main screen in three situations and checks each. A fresh install is checked for its
 * demo data and usage report. A registration edited to a past date must send the protected buttons
 * to the expired screen. A start must back the database up to a file named by the day. arrancar,
 * pulsar and abrir build screens, click buttons and follow the screen a click starts; they are
 * public so other tests can use them.
 */
package tpv.caja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tpv.caja.EnCaja.redes;
import static tpv.caja.EnCaja.texto;

import BD.BaseDatos;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import registro.ModuloCaducado;
import registro.Registrar;
import servidores.ServiciosWeb;

/** The start, its usage report and backup, and the menu with an expired licence. */
@RunWith(RobolectricTestRunner.class)
public class PantallaPrincipalTest {

	/**
	 * Each call builds a new activity over the application's database, so a later call sees what
	 * an earlier one wrote.
	 */
	public static PantallaPrincipal arrancar() {
		return Robolectric.buildActivity(PantallaPrincipal.class).setup().get();
	}

	/** Clicks a button and returns the screen it starts. */
	public static Intent pulsar(Activity a, int id) {
		a.findViewById(id).performClick();
		// Gives null when the click starts no activity.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Clicks a button and starts the screen it asks for, checking it is clase. */
	public static <T extends Activity> T abrir(Activity a, int id, Class<T> clase) {
		Intent intent = pulsar(a, id);
		assertEquals(clase.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	@Test
	public void unArranqueNuevoMuestraLaEmpresaYLaDemoCuentaElAccesoYEnviaElInforme() throws Exception {
		// Started before the screen so the usage report sent at start-up has somewhere to arrive;
		// stopped in finally even when an assertion fails.
		ServiciosWeb web = ServiciosWeb.iniciar();
		try {
			redes(true);
			PantallaPrincipal p = arrancar();
			Calendar fin = Calendar.getInstance();
			// The demo registration runs 365 days from today, so the expected date moves with the
			// clock.
			fin.add(Calendar.DATE, 365);
			assertEquals("Nombre de su empresa", texto(p, R.id.lblNomEmpresa));
			assertEquals("Registrado hasta " + new SimpleDateFormat("dd/MM/yyyy").format(fin.getTime()),
					texto(p, R.id.lblF_Caducidad));
			assertEquals(View.GONE, p.findViewById(R.id.bandera).getVisibility());
			SQLiteDatabase db = BaseDatos.CreaConexionBD(p);
			Hashtable<String, String> opciones = BaseDatos.obtenerDatosOpciones(db);
			// The start being tested has already counted one access.
			assertEquals("1", opciones.get("accesos"));
			assertEquals("12.1.1", opciones.get("version"));
			assertEquals("2", opciones.get("num_decimales"));
			// the sample data: sections, products, services, employees, clients, payment methods, one row of
			// options and the demo registration; no photos, sales or appointments
			String[] tablas = { "seccion", "productos", "servicios", "empleados", "clientes", "formaspago", "Opciones",
					"registro", "imagenes_cliente", "cabecera_factura", "detalle_factura", "agenda" };
			// Counts line up with the table names by index.
			int[] filas = { 3, 7, 11, 3, 2, 2, 1, 1, 0, 0, 0, 0 };
			for (int i = 0; i < tablas.length; i++)
				assertEquals(tablas[i], String.valueOf(filas[i]), EnCaja.dato(db, "select count(*) from " + tablas[i]));

			// Waits up to 10000 ms for the first request to reach the service.
			assertTrue(web.esperarPeticiones(1, 10000));
			Map<String, String> informe = web.getInformes().get(0);
			assertEquals("Nombre de su empresa", informe.get("nombre1"));
			assertEquals("200000111111", informe.get("disco_padre1"));
			assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(fin.getTime()), informe.get("fecha_caducidad_licencia1"));
			assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), informe.get("fecha_instalacion1"));
			// The report carries 0 accesses, although the stored counter already reads 1.
			assertEquals("0", informe.get("num_accesos1"));
			assertEquals("2", informe.get("num_clientes1"));
			assertEquals("0", informe.get("num_facturas1"));
			assertEquals("12.1.1", informe.get("version1"));
		} finally {
			web.parar();
		}
	}

	@Test
	public void conLaLicenciaCaducadaCajaAgendaYMantenimientoLlevanAlRegistro() {
		redes(false);
		// The first start creates the database and its demo registration, which is then edited in
		// place.
		SQLiteDatabase db = BaseDatos.CreaConexionBD(arrancar());
		// registered until 01/01/2020: the date digits end each box, the device part stays
		db.execSQL("update registro set caja1='0101', caja2=substr(caja2,1,length(caja2)-1)||'0',"
				+ " caja3=substr(caja3,1,length(caja3)-1)||'1', caja4=substr(caja4,1,length(caja4)-1)||'2',"
				+ " caja5=substr(caja5,1,length(caja5)-1)||'0'");
		// A second start reads the edited registration.
		PantallaPrincipal p = arrancar();
		assertEquals("Programa caducado", texto(p, R.id.lblF_Caducidad));
		// Caja, Agenda and Mantenimiento each lead to the expired screen, while Listados stays
		// reachable.
		for (int boton : new int[] { R.id.btnCaja, R.id.btnAgenda, R.id.btnMantenimiento })
			assertEquals(ModuloCaducado.class.getName(), pulsar(p, boton).getComponent().getClassName());
		assertEquals(Listados.class.getName(), pulsar(p, R.id.btnListados).getComponent().getClassName());

		// Leaving the expired screen changes nothing: a fresh start still shows the licence as
		// expired.
		ModuloCaducado m = Robolectric.buildActivity(ModuloCaducado.class).setup().get();
		assertEquals(Registrar.class.getName(), pulsar(m, R.id.btnRegistrar).getComponent().getClassName());
		m.findViewById(R.id.btnSalir).performClick();
		assertTrue(m.isFinishing());
		assertEquals("Programa caducado", texto(arrancar(), R.id.lblF_Caducidad));
	}

	@Test
	public void alArrancarCopiaLaBaseDeDatosEnLaCopiaDelDia() throws Exception {
		redes(false);
		// The database where Robolectric keeps it, set against the fixed device path the start-up
		// copy works from.
		File bd = RuntimeEnvironment.getApplication().getDatabasePath("peluqueria.db");
		File origen = new File(Environment.getDataDirectory() + "/data/tpv.caja/databases/peluqueria.db");
		File copia = new File("/sdcard/solver/imagenes/c_seguridad/peluqueria_"
				+ Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + ".db");
		// the device's folders as the code names them: the database folder and the card
		List<File> creadas = new ArrayList<File>();
		File imagenes = new File("/sdcard/solver/imagenes");
		// Each folder and any missing parents, up to the first that exists, are recorded, so
		// cleanup removes only what this test created.
		for (File f : new File[] { origen.getParentFile(), new File(imagenes, "clientes"), new File(imagenes, "empleados"),
				new File(imagenes, "logo_empresa"), new File(imagenes, "c_seguridad") })
			for (File d = f; d != null && !d.exists() && !creadas.contains(d); d = d.getParentFile())
				creadas.add(d);
		try {
			origen.getParentFile().mkdirs();
			new File("/sdcard").mkdirs();
			// the app's own database, linked where a device keeps it
			Files.deleteIfExists(origen.toPath());
			// The link makes a read of the device path reach the real database.
			Files.createSymbolicLink(origen.toPath(), bd.toPath());
			arrancar();

			// The copy is named by day of month, so on the 7th it is peluqueria_7.db.
			assertTrue(copia.exists());
			SQLiteDatabase c = SQLiteDatabase.openDatabase(copia.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			Cursor cur = c.rawQuery("select Nombre, Accesos from Opciones", null);
			assertTrue(cur.moveToFirst());
			assertEquals("Nombre de su empresa", cur.getString(0));
			// The copy already holds one access, so it was taken after the start counted it.
			assertEquals(1, cur.getInt(1));
			cur.close();
			c.close();
		} finally {
			copia.delete();
			origen.delete();
			// Longest paths go first so children are deleted before their parents, since
			// File.delete does not remove a folder that still has entries.
			Collections.sort(creadas, (a, b) -> b.getPath().length() - a.getPath().length());
			for (File d : creadas)
				d.delete();
		}
	}
}
