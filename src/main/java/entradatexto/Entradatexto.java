package entradatexto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import tpv.caja.R;

/**
 * Ventana para escribir un texto (observaciones del cliente, email del ticket).
 * Recibe "TituloLabel" y "ValorActual" (y "email" para pedir una direccion de correo)
 * y devuelve el texto escrito en "ValorDevuelto".
 */
public class Entradatexto extends Activity {
	TextView label;
	EditText txtEntradaTexto;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entrada_texto);

		label = (TextView) findViewById(R.id.label);
		txtEntradaTexto = (EditText) findViewById(R.id.txtEntradaTexto);

		// The caller must send extras, and TituloLabel is read without a default.
		Bundle bundle = getIntent().getExtras();
		label.setText(bundle.getString("TituloLabel"));
		// The "email" extra is optional and defaults to false, which keeps plain text input.
		if (bundle.getBoolean("email", false)) {
			txtEntradaTexto.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
		// Without ValorActual the field keeps the text from the layout.
		String valor = bundle.getString("ValorActual");
		if (valor != null) {
			txtEntradaTexto.setText(valor);
		}
	}

	/**
	 * The text is returned even when it is empty.
	 */
	public void Aceptar(View button) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("ValorDevuelto", txtEntradaTexto.getText().toString());
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	/**
	 * No ValorDevuelto is sent, so callers must check the result code before reading it.
	 */
	public void Salir(View button) {
		Intent resultIntent = new Intent();
		setResult(Activity.RESULT_CANCELED, resultIntent);
		finish();
	}
}
