package configuracion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tpv.caja.EnCaja.escribir;
import static tpv.caja.EnCaja.redes;
import static tpv.caja.EnCaja.texto;
import static tpv.caja.PantallaPrincipalTest.arrancar;
import static tpv.caja.PantallaPrincipalTest.pulsar;

import BD.BaseDatos;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tpv.caja.PantallaPrincipal;
import tpv.caja.R;

/** Company data and regional settings saved from the main menu's Options. */
@RunWith(RobolectricTestRunner.class)
public class OpcionesTest {

	private Opciones opciones;
	private SQLiteDatabase db;

	@Before
	public void abrirOpciones() {
		redes(false);
		PantallaPrincipal p = arrancar();
		db = BaseDatos.CreaConexionBD(p);
		opciones = Robolectric.buildActivity(Opciones.class, pulsar(p, R.id.btnOpciones)).setup().get();
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T abrir(Class<T> clase, int boton) {
		Intent i = pulsar(opciones, boton);
		assertEquals(clase.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(clase, i).setup().get();
	}

	@Test
	public void losDatosDeLaEmpresaSeGuardanYSalenEnElMenu() {
		ConfiguracionInicial c = abrir(ConfiguracionInicial.class, R.id.button110);
		assertEquals("Nombre de su empresa", texto(c, R.id.txtNombre));
		String[] valores = { "Peluqueria Marta", "B12345678", "Calle Mayor 3", "28001", "Madrid", "marta@ejemplo.com",
				"910000000", "www.marta.example" };
		int[] ids = { R.id.txtNombre, R.id.txtCif, R.id.txtDireccion, R.id.txtCP, R.id.txtPoblacion, R.id.txtEmail,
				R.id.txtTLF, R.id.txtWeb };
		for (int i = 0; i < ids.length; i++)
			escribir(c, ids[i], valores[i]);
		c.findViewById(R.id.btnGrabarSalir).performClick();
		assertTrue(c.isFinishing());

		Hashtable<String, String> fila = BaseDatos.obtenerDatosOpciones(db);
		String[] columnas = { "nombre", "cif", "direccion", "cp", "poblacion", "email", "telefono", "web" };
		for (int i = 0; i < columnas.length; i++)
			assertEquals(valores[i], fila.get(columnas[i]));
		assertEquals("Peluqueria Marta", texto(arrancar(), R.id.lblNomEmpresa));

		// leaving without saving keeps the row
		c = abrir(ConfiguracionInicial.class, R.id.button110);
		assertEquals("Calle Mayor 3", texto(c, R.id.txtDireccion));
		escribir(c, R.id.txtNombre, "Otra");
		c.findViewById(R.id.btnSalir).performClick();
		assertEquals("Peluqueria Marta", BaseDatos.obtenerDatosOpciones(db).get("nombre"));
		opciones.findViewById(R.id.button10).performClick();
		assertTrue(opciones.isFinishing());
	}

	@Test
	public void laConfiguracionRegionalSeGuardaYElMenuMuestraLaBandera() {
		db.execSQL("update opciones set num_decimales = 0");
		ConfRegional r = abrir(ConfRegional.class, R.id.btnSelPais);
		assertTrue(((RadioButton) r.findViewById(R.id.op0Decimales)).isChecked());
		shadowOf(Looper.getMainLooper()).idle();
		Gallery banderas = r.findViewById(R.id.GaleriaBanderas);
		View espana = banderas.getChildAt(0 - banderas.getFirstVisiblePosition());
		assertEquals("España", ((TextView) espana.findViewById(R.id.label)).getText().toString());
		espana.findViewById(R.id.boton).performClick();
		((Spinner) r.findViewById(R.id.spinner1)).setSelection(0);
		r.findViewById(R.id.op2Decimales).performClick();
		escribir(r, R.id.txtTexto_Numeracion_Ticket, "Factura simplificada");
		escribir(r, R.id.txtNomImpuesto, "IVA");
		r.findViewById(R.id.btnGrabarSalir).performClick();
		assertTrue(r.isFinishing());

		Hashtable<String, String> fila = BaseDatos.obtenerDatosOpciones(db);
		assertEquals("España", fila.get("pais"));
		assertEquals("2", fila.get("num_decimales"));
		assertEquals("€", fila.get("moneda"));
		assertEquals("Factura simplificada", fila.get("texto_numeracion_ticket"));
		assertEquals("IVA", fila.get("nombre_impuesto"));

		ImageView bandera = arrancar().findViewById(R.id.bandera);
		assertEquals(View.VISIBLE, bandera.getVisibility());
		assertEquals(R.drawable.spain, shadowOf(bandera.getDrawable()).getCreatedFromResId());
	}
}
