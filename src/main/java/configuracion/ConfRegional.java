/*
 * Lets the user choose a country from a flag gallery, a currency, zero or two decimals, the ticket
 * numbering text and the tax name. onCreate opens the database, builds the gallery and the
 * currency spinner, then fills every widget from BaseDatos.obtenerDatosOpciones. A click in the
 * gallery replaces the country held in pais. GrabarSalir writes the regional values and the
 * country with two separate BaseDatos calls and closes, while Salir closes without writing.
 */
package configuracion;

import BD.BaseDatos;

import prideVel.AdaptadorPais;
import prideVel.OnAdaptadorListener;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.Hashtable;

import tpv.caja.R;

/**
 * Configuracion regional: pais (su bandera sale en el menu principal), moneda, numero de
 * decimales, texto de la numeracion del ticket y nombre del impuesto.
 */
public class ConfRegional extends Activity {

	SQLiteDatabase db;
	Gallery galeriaBanderas;
	Spinner cmbMoneda;
	RadioButton op0Decimales,op2Decimales;
	EditText txtTextoNumeracion,txtNomImpuesto;
	/**
	 * Starts as the stored country once onCreate runs; GrabarSalir saves it back even when no flag
	 * was clicked.
	 */
	String pais="";

	OnAdaptadorListener escuchaPaises=new OnAdaptadorListener() {
		@Override
		public void OnAdaptadorClick(String texto, Object etiqueta) {
			// Only this overload records a choice; the clicked text becomes the country saved
			// later.
			pais=texto;
		}
		@Override
		public void OnAdaptadorClick(String codigo, String nombre) {
		}
		@Override
		public void OnAdaptadorClick(String Titulo, String SubTitulo,Object BotonTag) {
		}
		@Override
		public void OnAdaptadorLongClick(String Titulo, String SubTitulo,Object obj, int posicion) {
		}
		@Override
		public void OnAdaptadorClick(String texto, Object BotonTag, int position) {
		}
		@Override
		public void OnAdaptadorClick(Bitmap imagen, String nomImagen) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conf_regional);
		db=BaseDatos.CreaConexionBD(this);

		galeriaBanderas=(Gallery)findViewById(R.id.GaleriaBanderas);
		cmbMoneda=(Spinner)findViewById(R.id.spinner1);
		op0Decimales=(RadioButton)findViewById(R.id.op0Decimales);
		op2Decimales=(RadioButton)findViewById(R.id.op2Decimales);
		txtTextoNumeracion=(EditText)findViewById(R.id.txtTexto_Numeracion_Ticket);
		txtNomImpuesto=(EditText)findViewById(R.id.txtNomImpuesto);

		AdaptadorPais adaptaPais=new AdaptadorPais(this);
		adaptaPais.setOnAdaptadorListener(escuchaPaises);
		galeriaBanderas.setAdapter(adaptaPais);

		ArrayAdapter<CharSequence> adaptaMoneda=ArrayAdapter.createFromResource(this, R.array.monedas, android.R.layout.simple_spinner_item);
		adaptaMoneda.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cmbMoneda.setAdapter(adaptaMoneda);

		Hashtable<String, String> opciones=BaseDatos.obtenerDatosOpciones(db);
		pais=opciones.get("pais");
		// getPosition gives -1 when the stored currency is not in R.array.monedas, and then the
		// spinner keeps its first item.
		int posicion=adaptaMoneda.getPosition(opciones.get("moneda"));
		if(posicion>=0)
			cmbMoneda.setSelection(posicion);
		// Any stored value other than "0" checks the two-decimal option.
		if(opciones.get("num_decimales").equals("0"))
			op0Decimales.setChecked(true);
		else
			op2Decimales.setChecked(true);
		txtTextoNumeracion.setText(opciones.get("texto_numeracion_ticket"));
		txtNomImpuesto.setText(opciones.get("nombre_impuesto"));
	}

	//Salir sin grabar
	public void Salir(View button){
		finish();
	}

	public void GrabarSalir(View button){
		// Only a checked zero-decimal button changes the default of 2, so the saved value is
		// always 0 or 2.
		int numDecimales=2;
		if(op0Decimales.isChecked())
			numDecimales=0;
		BaseDatos.grabarConfRegional(db, cmbMoneda.getSelectedItem().toString(), numDecimales,
				txtTextoNumeracion.getText().toString(), txtNomImpuesto.getText().toString());
		// The country goes through its own call after the other regional values.
		BaseDatos.grabarPais(db, pais);
		finish();
	}
}
