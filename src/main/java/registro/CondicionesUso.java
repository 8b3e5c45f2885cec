/*
 * Shows the condiciones_uso layout as a screen whose buttons, wired by name from the layout,
 * either close it or open the VisorAyuda help viewer on top of it.
 */
package registro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import tpv.caja.R;
import tpv.caja.VisorAyuda;

public class CondicionesUso extends Activity{
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.condiciones_uso);	
        }
	
	public void Salir(View button){
		this.finish();
	}
	
	
	public void FormatosTicket(View button){
		Intent i = new Intent(this, VisorAyuda.class);

        startActivity(i);
	}
}
