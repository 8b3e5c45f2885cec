package registro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import tpv.caja.R;

/**
 * Se muestra desde el menu principal cuando la comprobacion del registro falla: avisa de que el
 * programa ha caducado y lleva al registro de la licencia.
 */
public class ModuloCaducado extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modulo_caducado);
	}

	public void Registrar(View button){
		Intent intent = new Intent(this, Registrar.class);
		startActivity(intent);
	}

	public void Salir(View button){
		this.finish();
	}
}
