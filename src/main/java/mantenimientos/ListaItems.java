/*
 * Picker that returns a product or service code to the activity that started it. The "Tabla" extra
 * decides whether BaseDatos loads products or services, passing -1 as the family. The adapter
 * lists them, and a click closes the screen with RESULT_OK and the item's code under
 * "CodProducto", which Alta_Servicio reads in onActivityResult.
 */
package mantenimientos;

import BD.BaseDatos;

import prideVel.AdaptadorListaProductos;
import prideVel.OnAdaptadorListener;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import norreTec.Producto;

import tpv.caja.R;

public class ListaItems extends Activity {

	ListView lista;
	TextView titulo;
	SQLiteDatabase db;
	String Tipo="";
	String Tabla="";
	Producto [] l_producto;
	Activity actividad;
	
	private void CerrarYMostrar(Producto p)
	{
		Intent resultIntent=new Intent();
		// The key must match the one callers read, such as "CodProducto" in
		// Alta_Servicio.onActivityResult.
		resultIntent.putExtra("CodProducto", p.getCodigo());
		setResult(RESULT_OK,resultIntent);
        this.finish();
	}
	
	OnAdaptadorListener escuchaItems=new OnAdaptadorListener() {
		@Override
		public void OnAdaptadorClick(String codigo, String nombre) {						
		}
		@Override
		public void OnAdaptadorClick(String Titulo, String SubTitulo,Object BotonTag) {		
				// Each row's tag is expected to be the Producto it displays.
				Producto p=(Producto)BotonTag;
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
		actividad=this;
		this.Tabla=getIntent().getExtras().getString("Tabla");
		db=BaseDatos.CreaConexionBD(this);
		
		setContentView(R.layout.lista_items);
		titulo=(TextView)findViewById(R.id.titulo);
		
		// Any other Tabla value leaves l_producto null and keeps the title from the layout.
		if (this.Tabla.equalsIgnoreCase("productos"))
		{
			this.l_producto=BaseDatos.CrearMatrizProductosxFamilia(db,-1);
			titulo.setText("Lista de Productos");
		}
		else if (this.Tabla.equalsIgnoreCase("servicios"))
		{
			this.l_producto=BaseDatos.CrearMatrizServiciosxFamilia(db, -1);
			titulo.setText("Lista de Servicios");
		}
			
    	lista=(ListView)findViewById(R.id.lista);
    	AdaptadorListaProductos adapta=new AdaptadorListaProductos(this,this.l_producto);
    	
    	lista.setAdapter(adapta);
    	adapta.setOnAdaptadorListener(this.escuchaItems);
    	
	}

    /**
     * No result is set here, so the caller receives RESULT_CANCELED and Alta_Servicio leaves its
     * form as it was.
     */
    public void Salir(View button){
		finish();
	}
    
}
