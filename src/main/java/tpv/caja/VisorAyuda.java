package tpv.caja;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

/**
 * Visor de la ayuda de la aplicacion.
 */
public class VisorAyuda extends Activity {
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visor_ayuda);
		
		WebView visor=(WebView)findViewById(R.id.visorWeb);
		// Loads the bundled help page from the app's assets.
		visor.loadUrl("file:///android_asset/Ayuda/AyudaTickets.html");
		
	}
	
	public void Salir(View v){
		finish();
	}
}
