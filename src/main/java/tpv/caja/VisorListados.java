/*
 * Shows an HTML listing from the html extra in a layout chosen by the tipo extra, and can share
 * the same HTML through the system chooser.
 */
package tpv.caja;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

/**
 * Visor de listados en HTML, con opcion de compartirlos.
 */
public class VisorListados extends Activity {
	
	String html="";
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		html=bundle.getString("html");
		String tipo=bundle.getString("tipo");
		
		// Case-insensitive: A5 picks the A5 layout, LISTADO the A4 layout, and any other value the
		// default layout. Each layout must contain visorWeb, and a null tipo throws.
		if(tipo.equalsIgnoreCase("A5"))
		setContentView(R.layout.visor_listados_a5);
		else{
			if(tipo.equalsIgnoreCase("LISTADO"))
			setContentView(R.layout.visor_listados_a4);
			else
			setContentView(R.layout.visor_listados);	
		}
				
		WebView visor=(WebView)findViewById(R.id.visorWeb);
		visor.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		
	}
	
	public void Salir(View v){
		finish();
	}
	/**
	 * Shares the raw HTML markup as EXTRA_TEXT, not a rendered page or a file.
	 */
	public void Compartir(View v){
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/html");
		send.putExtra(Intent.EXTRA_TEXT, html);
		startActivity(Intent.createChooser(send, "Share via"));
	}
}
