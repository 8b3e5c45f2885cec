package tpv.caja;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class DescuentoTotal extends Activity {
	EditText txtImporte;
	EditText txtDescuento;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.descuento_total);

         txtImporte = (EditText) findViewById(R.id.txtImporte); 
         txtDescuento = (EditText) findViewById(R.id.txtDescuento); 
         // Expects the caller to pass the current total as the string extra "Total".
         Bundle bundle = getIntent().getExtras();
         txtImporte.setText(bundle.getString("Total"));
    }
    public void SalirYGrabar(View button){
    	String importe="0";
    	// An empty discount field returns a discount of 0.
    	if(txtDescuento.length()!=0){
    		importe = txtDescuento.getText().toString();
    	}
    	// A comma is taken as the decimal point; text that is not a number keeps the screen open.
    	float descuento;
    	try {
    		descuento = Float.parseFloat(importe.replace(",", "."));
    	} catch (NumberFormatException e) {
    		//texto incompleto (p.ej. solo el separador decimal)
    		return;
    	}
		Intent resultIntent = new Intent();
		resultIntent.putExtra("ValorDevuelto", descuento);
        setResult(Activity.RESULT_OK,resultIntent);
        finish(); 
    }
    public void Salir(View button){
		// Cancelling sends RESULT_CANCELED with no "ValorDevuelto", so the caller must check the
		// result code before reading it.
		Intent resultIntent = new Intent();
        setResult(Activity.RESULT_CANCELED,resultIntent);
        finish();
    }

}
