/*
 * Maintains rows of the seccion table. onCreate opens a connection through BaseDatos and fills the
 * list with the families it returns; a click on an entry loads that row through MuestraDatos and
 * stores its code in codSeccion. GrabarSalir inserts when codSeccion is -1 and updates that row
 * otherwise, Borrar deletes only when BaseDatos counts no associated products or services, and
 * Nuevo returns the form to insert mode. The connection opened in onCreate is shared by every
 * handler and closed in onDestroy.
 */
package mantenimientos;

import BD.BaseDatos;

import prideVel.AdaptadorListaSecciones;
import prideVel.OnAdaptadorListener;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import norreTec.Familia;

import tpv.caja.R;

public class Alta_Seccion extends Activity {
	
    SQLiteDatabase db;
    private Familia[] fam;
    EditText txtNombre,txtPosicion,txtObservaciones;
    ListView lista;
    /**
     * -1 means insert mode; any other value is the code of the loaded row, which GrabarSalir
     * updates and Borrar deletes.
     */
    long codSeccion=-1;
    CheckBox mostrarCaja;
    
    OnAdaptadorListener escuchaSecciones=new OnAdaptadorListener() {
		@Override
		public void OnAdaptadorClick(String codigo, String nombre) {						
		}
		@Override
		public void OnAdaptadorClick(String Titulo, String SubTitulo,Object BotonTag) {
			// Each row's button tag carries its Familia, whose code keys the lookup in
			// MuestraDatos.
			Familia f=(Familia)BotonTag;
			MuestraDatos(f);			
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
	
	
	public void MuestraDatos(Familia fam)
    {
    	String Consulta="Select * from seccion where codigo = "+fam.getCodigo();
    	Cursor c=db.rawQuery(Consulta, null);

    	// When no row matches, the form and codSeccion keep their previous values, so a later save
    	// still targets the earlier row or inserts.
    	if (c.moveToFirst()) 
    	{
			txtNombre.setText(c.getString(c.getColumnIndex("nombre")));
			boolean MuestraCaja=false;
			// Only the text "SI", in any letter case, checks the box; any other stored text leaves
			// it unchecked.
			if (c.getString(c.getColumnIndex("mostrarencaja")).equalsIgnoreCase("SI"))
				MuestraCaja=true;
			mostrarCaja.setChecked(MuestraCaja);
			txtObservaciones.setText(c.getString(c.getColumnIndex("observaciones")));
			this.codSeccion=fam.getCodigo();
    	}
    	c.close();
    }
    
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.alta_secciones);
		db=BaseDatos.CreaConexionBD(this);

		this.fam=BaseDatos.CrearMatrizFamilias(db,"");
		
		txtNombre=(EditText)findViewById(R.id.txtNombre);
		txtPosicion=(EditText)findViewById(R.id.txtPosicion);
		txtObservaciones=(EditText)findViewById(R.id.txtObserv);
		mostrarCaja=(CheckBox)findViewById(R.id.chMostrarCaja);
		
		lista=(ListView)findViewById(R.id.lista);

		AdaptadorListaSecciones adapta=new AdaptadorListaSecciones(this,fam);
		lista.setAdapter(adapta);
		adapta.setOnAdaptadorListener(escuchaSecciones);
		codSeccion=-1;
    }
	
	@Override
	protected void onDestroy() {
		db.close();
		super.onDestroy();
	}
	
	//Salir sin grabar
	public void Salir(View button){
		finish();
	}

	// Salir grabando
	public void GrabarSalir(View button){
		
		String sql;				
		String muestraCaja="NO";
		if (this.mostrarCaja.isChecked())
			muestraCaja="SI";
		
		// Name and observations are bound as parameters, while the flag is concatenated and can
		// only be "SI" or "NO".
		if (codSeccion==-1)
		{
			sql= "Insert into seccion (nombre, mostrarencaja, observaciones) " +
					"values (?, '"+
					muestraCaja+"', ?)";
			db.execSQL(sql, new Object[]{txtNombre.getText().toString(), txtObservaciones.getEditableText().toString()});
		}
		else
		{
			   sql="update seccion set "+
			   		"nombre=?, " +
			   		" mostrarencaja='"+muestraCaja+"', " +
			   		" observaciones=? " +			   		
			   			"where codigo = "+ codSeccion;
			   db.execSQL(sql, new Object[]{txtNombre.getText().toString(), txtObservaciones.getEditableText().toString()});		   
		}		
		finish();		
	}

	

	public void Borrar(View button){
		
		// The delete runs only when the count is zero; otherwise a toast explains why and the
		// screen stays open.
		int numItems=BaseDatos.ObtenerNumProductosYServicios(db, codSeccion);
		if (numItems>0)
			Toast.makeText(this, "Esta seccion no se puede eliminar porque tiene servicios o productos asociados.",Toast.LENGTH_LONG).show();		
		else
		{
			String sql="Delete from seccion where codigo = "+ codSeccion;
			db.execSQL(sql);
			finish();			
		}
	}




	public void Nuevo(View button){
		txtNombre.setText("");
		txtObservaciones.setText("");
		// New sections default to being shown on the till, and resetting codSeccion makes the next
		// save an insert.
		mostrarCaja.setChecked(true);
		codSeccion=-1;
	}
	
    
}
