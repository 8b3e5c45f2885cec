/*
 * Picker that returns a person's code under "CodPersona" with RESULT_OK. The "Tabla" extra is
 * passed to BaseDatos.CrearMatrizPersonas to load the people and also picks the title for
 * "empleados" or "clientes". A click casts the row tag to Persona and closes the screen with its
 * code.
 */
package mantenimientos;

import BD.BaseDatos;

import prideVel.AdaptadorListaPersonas;
import prideVel.OnAdaptadorListener;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import norreTec.Persona;

import tpv.caja.R;

public class ListaPersonas extends Activity {

	ListView lista;
	TextView titulo;
	SQLiteDatabase db;
	String Tipo="";
	String Tabla="";
	Persona [] l_persona;
	
	private void CerrarYMostrar(Persona p)
	{
		Intent resultIntent=new Intent();
		resultIntent.putExtra("CodPersona", p.getCodigo());
		setResult(RESULT_OK,resultIntent);
		this.finish();
	}
	
	OnAdaptadorListener escuchaPersonas=new OnAdaptadorListener() {
		@Override
		public void OnAdaptadorClick(String codigo, String nombre) {						
		}
		@Override
		public void OnAdaptadorClick(String Titulo, String SubTitulo,Object BotonTag) {		
				// Each row's tag is expected to be the Persona it displays.
				Persona p=(Persona)BotonTag;
				CerrarYMostrar(p);
		}

		@Override
		public void OnAdaptadorLongClick(String Titulo, String SubTitulo,Object objeto, int posicion) {			
		}
		@Override
		public void OnAdaptadorClick(String texto, Object etiqueta) {
			
		}
		@Override
		public void OnAdaptadorClick(String texto, Object BotonTag, int position) {
			
		}
		@Override
		public void OnAdaptadorClick(Bitmap imagen, String nomImagen) {
			
		}
	};
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);		
		this.Tabla=getIntent().getExtras().getString("Tabla");
		db=BaseDatos.CreaConexionBD(this);
		this.l_persona=BaseDatos.CrearMatrizPersonas(db, Tabla);
		setContentView(R.layout.lista_personas);
		titulo=(TextView)findViewById(R.id.titulo_lista_personas);
		
		// For any table other than these two, the title keeps its text from the layout.
		if (Tabla.equalsIgnoreCase("empleados"))
			titulo.setText("Lista de Empleados");		
		if (Tabla.equalsIgnoreCase("clientes"))
			titulo.setText("Lista de Clientes");
		
    	lista=(ListView)findViewById(R.id.lista);
    	AdaptadorListaPersonas adapta=new AdaptadorListaPersonas(this,l_persona);
    	
    	lista.setAdapter(adapta);
    	adapta.setOnAdaptadorListener(this.escuchaPersonas);
	}

    /**
     * Closing here sets no result, so the caller receives RESULT_CANCELED.
     */
    public void Salir(View button){
		finish();
	}
    
}
