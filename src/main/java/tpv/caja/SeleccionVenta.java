/*
 * Lists the sales from BaseDatos.Ultimas20Ventas and copies the number of a tapped sale into a
 * text field that can also be typed into. Aceptar returns that number as a long ValorDevuelto
 * extra. The database connection is opened in onCreate and closed in onDestroy.
 */
package tpv.caja;

import BD.BaseDatos;

import prideVel.AdaptadorListaVentas;
import prideVel.OnAdaptadorListener;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import norreTec.LineaListaVentas;

public class SeleccionVenta extends Activity {
	
	SQLiteDatabase db;
	EditText txtNum;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.seleccion_ventas);
              
        
        db=BaseDatos.CreaConexionBD(this);
        
        //Relleno el adaptador
     	LineaListaVentas [] lista= BaseDatos.Ultimas20Ventas(db);
		AdaptadorListaVentas adaptaHist= new AdaptadorListaVentas(this, lista);

		//Escucho el adaptador
		adaptaHist.setOnAdaptadorListener(listener);

		//Obtengo la lista y pongo el adaptador
		ListView listaVentas=(ListView)findViewById(R.id.ListaVentas);
		listaVentas.setAdapter(adaptaHist);
		
		//Pongo el titulo
		Bundle bundle = getIntent().getExtras();
		TextView titulo=(TextView) findViewById(R.id.lblTituloSelecionVenta);
		// The starting intent must carry extras with a Titulo; getExtras returns null when the
		// intent has none.
		titulo.setText(bundle.getString("Titulo"));
		
		txtNum=(EditText) findViewById(R.id.txtNumVenta);
        
    }

    @Override
    protected void onDestroy() {
        // The list data is read in onCreate, so no query runs after this close.
        db.close();
        super.onDestroy();
    }
    
    OnAdaptadorListener listener= new OnAdaptadorListener() {
		
		public void OnAdaptadorClick(String Titulo, String SubTitulo,
				Object BotonTag) {
		}
		
		public void OnAdaptadorLongClick(String Titulo, String SubTitulo,
				Object BotonTag, int posicion) {
			
		}
		
		// Overwrites anything already typed with the number of the tapped sale.
		public void OnAdaptadorClick(String numero, Object BotonTag,
				int position) {
			txtNum.setText(numero);
			
		}
		
		public void OnAdaptadorClick(Bitmap imagen, String nomImagen) {
			
		}
		
		public void OnAdaptadorClick(String texto, Object tag) {
			
		}
		
		public void OnAdaptadorClick(String codigo, String nombre) {
			
		}
	};

	/**
	 * Sends RESULT_CANCELED with null data.
	 */
	public void Salir(View buton){
		
		
		//Construir Intent de retorno de resultados con error		
		setResult(Activity.RESULT_CANCELED,null);
		finish();
	}
		
	/**
	 * Empty text shows a toast and keeps the screen open. Otherwise Long.valueOf parses the text
	 * and throws NumberFormatException for anything that is not a decimal long, e.g. 12a.
	 */
	public void Aceptar(View v){
		
		//Compruebo que haya generado algun valor, de no ser asi le pido que ingrese un numero.
		
		if(txtNum.getText().toString().length()>0){
		long valor= Long.valueOf(txtNum.getText().toString());
		
		//Construir Intent de retorno de resultados
		Intent resultIntent = new Intent();
		resultIntent.putExtra("ValorDevuelto", valor);
		
		
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
		}
		else{
			Toast.makeText(this, "Tiene que ingresar un numero de venta.", Toast.LENGTH_SHORT).show();
			txtNum.requestFocus();
		}
	}
}
