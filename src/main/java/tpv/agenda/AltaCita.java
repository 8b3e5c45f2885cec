/*
 * Lets the user set the end time and text of one appointment that starts at a given time, and
 * returns them to AgendaPeluActivity. The start time comes in the extras; the end moves in
 * 15-minute steps between start plus 15 minutes and 22:00, with numIntervalos counting the
 * 15-minute cells covered and the plus and minus buttons hidden at each limit. GrabarSalir returns
 * end time, text and cell count with RESULT_OK, Salir returns RESULT_CANCELED, and BorrarCita
 * sends empty text so the caller reloads the day.
 */
package tpv.agenda;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import norreTec.Formatos;

import java.util.Calendar;
import java.util.Date;

import tpv.caja.R;

public class AltaCita extends Activity {

	EditText txthorad,txthorah,txtcita;
	Date horaD,horaH;
	Button btnmenos,btnmas;
	/**
	 * Number of 15-minute cells from start to horaHasta; always changed together with it and sent
	 * back as NumCeldas.
	 */
	int numIntervalos;
	Calendar horaDesde = Calendar.getInstance();
	Calendar horaHasta = Calendar.getInstance();
	/**
	 * Lower and upper limits for the end time: start plus 15 minutes, and 22:00. The button checks
	 * compare only hour and minute, so the date part is not used.
	 */
	Calendar horaMinima = Calendar.getInstance();
	Calendar horaMaxima = Calendar.getInstance();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alta_cita);
        
        txthorad = (EditText)findViewById(R.id.txthorad);
        txthorah = (EditText)findViewById(R.id.txthorah);
        txtcita = (EditText)findViewById(R.id.txtcita);
        btnmenos = (Button)findViewById(R.id.btnMenos);
        btnmas = (Button)findViewById(R.id.btnMas);
 
        Bundle bundle = this.getIntent().getExtras();
        // Only the hour and minute of this start time are used below.
        horaD = new Date(bundle.getLong("HoraDesde"));
        txthorad.setText(bundle.getString("HoraDesdeString"));
        txtcita.setText(bundle.getString("Cita"));
        
        horaMinima.set(Calendar.HOUR_OF_DAY, horaD.getHours());
        horaMinima.set(Calendar.MINUTE, horaD.getMinutes());
        horaMinima.set(Calendar.SECOND, 0);
        horaMinima.add(Calendar.MINUTE, 15);
        
        horaMaxima.set(Calendar.HOUR_OF_DAY, 22);
        horaMaxima.set(Calendar.MINUTE, 0);
        horaMaxima.set(Calendar.SECOND, 0);
        
        horaDesde.set(Calendar.HOUR_OF_DAY,horaD.getHours());
        horaDesde.set(Calendar.MINUTE, horaD.getMinutes());
        horaDesde.set(Calendar.SECOND, 0);
        
        // A start at 21:45 leaves a single 15-minute cell before 22:00, so the end is fixed at
        // 22:00 and both buttons are hidden.
        if (horaDesde.get(Calendar.HOUR_OF_DAY)== 21 && horaDesde.get(Calendar.MINUTE)== 45){
            horaHasta.set(Calendar.HOUR_OF_DAY, horaD.getHours());
            horaHasta.set(Calendar.MINUTE, horaD.getMinutes());
            horaHasta.set(Calendar.SECOND, 0);
            horaHasta.add(Calendar.MINUTE, 15);
            horaH = new Date(horaHasta.getTime().getTime());
            txthorah.setText(Formatos.df_hora.format(horaH));
        	numIntervalos=1;
        	btnmas.setVisibility(View.GONE);
        	btnmenos.setVisibility(View.GONE);
        }
        else{
            horaHasta.set(Calendar.HOUR_OF_DAY, horaD.getHours());
            horaHasta.set(Calendar.MINUTE, horaD.getMinutes());
            horaHasta.set(Calendar.SECOND, 0);
            // Default length is two cells, e.g. start 10:00 gives end 10:30; if that lands on
            // 22:00 (start 21:30) the plus button is hidden.
            horaHasta.add(Calendar.MINUTE, 30);
            horaH = new Date(horaHasta.getTime().getTime());
            txthorah.setText(Formatos.df_hora.format(horaH));
        	numIntervalos=2;
	        if (horaHasta.get(Calendar.HOUR_OF_DAY)== horaMaxima.get(Calendar.HOUR_OF_DAY) 
	        		&& horaHasta.get(Calendar.MINUTE)== horaMaxima.get(Calendar.MINUTE))
	        {
	        	btnmas.setVisibility(View.GONE);
	        }
        }
    }
	
	/**
	 * Moves horaHasta by the given minutes, negative to shorten, and refreshes horaH, the Date
	 * that is shown and returned.
	 */
	private void AumentaHoraHasta(int minutos)
	{
		horaHasta.add(Calendar.MINUTE, minutos);
        horaH = new Date(horaHasta.getTime().getTime());
	}
    
    /**
     * Example: end 10:30 with 2 cells becomes 10:45 with 3. Minus is shown once the end passes the
     * minimum, and plus is hidden when the end reaches 22:00.
     */
    public void MasHora(View b)
    {
    	AumentaHoraHasta(15);
        txthorah.setText(Formatos.df_hora.format(horaH));
        numIntervalos++;
        
        if (horaHasta.get(Calendar.HOUR_OF_DAY)> horaMinima.get(Calendar.HOUR_OF_DAY) 
        		|| horaHasta.get(Calendar.MINUTE)> horaMinima.get(Calendar.MINUTE))
        {
        	btnmenos.setVisibility(View.VISIBLE);
        }
        
        if (horaHasta.get(Calendar.HOUR_OF_DAY)== horaMaxima.get(Calendar.HOUR_OF_DAY) 
        		&& horaHasta.get(Calendar.MINUTE)== horaMaxima.get(Calendar.MINUTE))
        {
        	btnmas.setVisibility(View.GONE);
        }
    }
    
    /**
     * Example: end 21:45 with 3 cells becomes 21:30 with 2. Minus is hidden on reaching the
     * minimum; plus is shown again because the hour is below 22.
     */
    public void MenosHora(View b)
    {
    	AumentaHoraHasta(-15);
        txthorah.setText(Formatos.df_hora.format(horaH));
        numIntervalos--;
        
        if (horaHasta.get(Calendar.HOUR_OF_DAY)== horaMinima.get(Calendar.HOUR_OF_DAY) 
        		&& horaHasta.get(Calendar.MINUTE)== horaMinima.get(Calendar.MINUTE))
        {
        	btnmenos.setVisibility(View.GONE);
        }
        
        if (horaHasta.get(Calendar.HOUR_OF_DAY)< horaMaxima.get(Calendar.HOUR_OF_DAY) 
        		|| horaHasta.get(Calendar.MINUTE)< horaMaxima.get(Calendar.MINUTE))
        {
        	btnmas.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * The caller acts only on RESULT_OK, so nothing is saved.
     */
    public void Salir(View b)
    {
    	  	Intent resultIntent = new Intent(); 
    		
    		//Este método sirve para poder cerrar la ventana desde otra clase y indicar si se ha cerrado bien o mal 
    		//el primer parámetro es el resultado y debe ser RESULT_OK o RESULT_CANCELED
    		setResult(Activity.RESULT_CANCELED, resultIntent);
    		
    		//cerramos el formulario 
    		finish();
    }
    /**
     * The extra keys HoraHasta, Texto and NumCeldas are the ones read in
     * AgendaPeluActivity.onActivityResult.
     */
    public void GrabarSalir(View b)
    {
    	  	Intent resultIntent = new Intent(); 
    	  	
    	  	//Pasamos los datos de la cita con putExtra
    	  	//En el otro form si no viene el dato por defecto lo cogeríamos con un valor por defecto
	    	resultIntent.putExtra("HoraHasta", horaH.getTime());
	    	resultIntent.putExtra("Texto", txtcita.getText().toString());
	    	resultIntent.putExtra("NumCeldas", numIntervalos);
	    	
    		//Este método sirve para poder cerrar la ventana desde otra clase y indicar si se ha cerrado bien o mal 
    		//el primer parámetro es el resultado y debe ser RESULT_OK o RESULT_CANCELED
    		setResult(Activity.RESULT_OK, resultIntent);
    		//cerramos el formulario 
    		finish();    	
   }
    
    /**
     * Saving with empty text makes the caller reload the day instead of painting cells.
     */
    public void BorrarCita(View b)
    {
    	txtcita.setText("");
    	GrabarSalir(b);
    	
    }
    

}
