package tpv.caja;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * What the three device pickers share: the list of the devices found and, when one is touched,
 * its address or name back to the caller as extra "resultado" with RESULT_OK.
 */
public abstract class BuscarDispositivo extends Activity {

	ArrayList<String> nombres = new ArrayList<String>();
	ArrayList<String> resultados = new ArrayList<String>();

	/** Fills nombres (shown) and resultados (returned) with the devices found. */
	protected abstract void Buscar();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buscar_dispositivo);

		Buscar();
		ListView lista = (ListView) findViewById(R.id.lista);
		lista.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nombres));
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> padre, View vista, int posicion, long id) {
				Intent datos = new Intent();
				datos.putExtra("resultado", resultados.get(posicion));
				setResult(RESULT_OK, datos);
				finish();
			}
		});
	}

	public void Salir(View vista) {
		finish();
	}
}
