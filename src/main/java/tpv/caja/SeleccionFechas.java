/*
 * Date-range picker: Continuar returns the Desde and Hasta dates as separate int extras for day,
 * month and year with RESULT_OK, and Salir returns RESULT_CANCELED with no extras.
 */
package tpv.caja;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

public class SeleccionFechas extends Activity {

	DatePicker cldDesde;
	DatePicker cldHasta;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	
        setContentView(R.layout.sel_fecha);
        
		cldDesde = (DatePicker) findViewById(R.id.cldDesde);
		cldHasta = (DatePicker) findViewById(R.id.cldHasta);

    }
	

	
	public void Continuar(View button) {
		
		//Construir Intent de retorno de resultados
		Intent resultIntent = new Intent();
		resultIntent.putExtra("DesdeDia", cldDesde.getDayOfMonth());
		// DatePicker months are zero-based, so March is sent as 2; Calendar uses the same base, so
		// a receiver can pass the value to it unchanged.
		resultIntent.putExtra("DesdeMes", cldDesde.getMonth());
		resultIntent.putExtra("DesdeAnyo", cldDesde.getYear());
		
		resultIntent.putExtra("HastaDia", cldHasta.getDayOfMonth());
		resultIntent.putExtra("HastaMes", cldHasta.getMonth());
		resultIntent.putExtra("HastaAnyo", cldHasta.getYear());
		
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}
	
	public void Salir(View button){
		//Construir Intent de retorno de resultados con error
		
		Intent resultIntent = new Intent();
		setResult(Activity.RESULT_CANCELED, resultIntent);
		finish();
	}
}
