/*
 * Shows the company's name, CIF, address, postcode, town, email, phone and web from
 * BaseDatos.obtenerDatosOpciones in eight text fields, and writes them back with
 * BaseDatos.GuardarOpciones. onCreate opens db and binds the fields that GrabarSalir reads, so it
 * must run first. Salir closes without writing.
 */
package configuracion;

import BD.BaseDatos;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.Hashtable;

import tpv.caja.R;

/**
 * Datos de la empresa: muestra la fila de opciones y la graba con BaseDatos.GuardarOpciones.
 */
public class ConfiguracionInicial extends Activity {

	SQLiteDatabase db;
	EditText txtNombre,txtCif,txtDireccion,txtCP,txtPoblacion,txtEmail,txtTLF,txtWeb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configuracion_inicial);
		db=BaseDatos.CreaConexionBD(this);

		txtNombre=(EditText)findViewById(R.id.txtNombre);
		txtCif=(EditText)findViewById(R.id.txtCif);
		txtDireccion=(EditText)findViewById(R.id.txtDireccion);
		txtCP=(EditText)findViewById(R.id.txtCP);
		txtPoblacion=(EditText)findViewById(R.id.txtPoblacion);
		txtEmail=(EditText)findViewById(R.id.txtEmail);
		txtTLF=(EditText)findViewById(R.id.txtTLF);
		txtWeb=(EditText)findViewById(R.id.txtWeb);

		Hashtable<String, String> opciones=BaseDatos.obtenerDatosOpciones(db);
		txtNombre.setText(opciones.get("nombre"));
		txtCif.setText(opciones.get("cif"));
		txtDireccion.setText(opciones.get("direccion"));
		txtCP.setText(opciones.get("cp"));
		txtPoblacion.setText(opciones.get("poblacion"));
		txtEmail.setText(opciones.get("email"));
		// The field named txtTLF is filled from the "telefono" key.
		txtTLF.setText(opciones.get("telefono"));
		txtWeb.setText(opciones.get("web"));
	}

	//Salir sin grabar
	public void Salir(View button){
		finish();
	}

	public void GrabarSalir(View button){
		// Values are passed in the order they were loaded (name, CIF, address, postcode, town,
		// email, phone, web), which must match the parameter order of GuardarOpciones.
		BaseDatos.GuardarOpciones(db, txtNombre.getText().toString(), txtCif.getText().toString(),
				txtDireccion.getText().toString(), txtCP.getText().toString(),
				txtPoblacion.getText().toString(), txtEmail.getText().toString(),
				txtTLF.getText().toString(), txtWeb.getText().toString());
		finish();
	}
}
