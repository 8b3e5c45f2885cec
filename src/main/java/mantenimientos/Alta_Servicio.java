/*
 * Edits rows of the servicios table on the product layout, with the title set for a new service
 * and the cost label changed to duration. Choosing a section in the list sets codSeccion and its
 * label. MostrarLista starts ListaItems for services, and onActivityResult passes the returned
 * code to MuestraDatos, which fills the form and sets CodProducto. GrabarYSalir refuses to save
 * without a section, then inserts when CodProducto is -1 or updates that row. Borrar deletes
 * CodProducto, and Nuevo clears everything back to insert mode.
 */
package mantenimientos;

import BD.BaseDatos;

import prideVel.AdaptadorListaSecciones;
import prideVel.OnAdaptadorListener;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import norreTec.Familia;

import tpv.caja.R;

public class Alta_Servicio extends Activity {
	
    SQLiteDatabase db;
    private Familia[] fam;
    EditText txtNombre,txtPrecio,txtImpuesto,txtCoste,txtPosicion,txtObservaciones;
    ListView cbSeccion;
    /**
     * -1 means no section is chosen, and GrabarYSalir only shows a toast until a list click or a
     * loaded service sets it.
     */
    long codSeccion=-1;
    int indexLista=1;
    TextView lblSeccionInfo;
    TextView Titulo;
    TextView coste;
    /**
     * Code of the loaded service; -1 makes the next save an insert.
     */
    long CodProducto=-1;
    Activity actividad;
    CheckBox mostrarCaja;
    
    OnAdaptadorListener escuchaSecciones=new OnAdaptadorListener() {
		@Override
		public void OnAdaptadorClick(String codigo, String nombre) {						
		}
		@Override
		public void OnAdaptadorClick(String Titulo, String SubTitulo,Object BotonTag) {			
			// For this list the title text is the section code and the subtitle its name; parseInt
			// throws if the title is not numeric.
			codSeccion=Integer.parseInt(Titulo);
			lblSeccionInfo.setText(SubTitulo);			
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
		setContentView(R.layout.alta_productos);
		actividad=this;
		db=BaseDatos.CreaConexionBD(this);
		this.fam=BaseDatos.CrearMatrizFamilias(db,"");

        this.Titulo=(TextView)findViewById(R.id.lblTitulo);
        this.coste=(TextView)findViewById(R.id.lblCoste);
        // The layout is shared with products, so the title and the cost label are replaced here
        // for services.
        Titulo.setText(R.string.nuevoServicio);
        coste.setText(R.string.duracion);
        
		txtNombre=(EditText)findViewById(R.id.txtNombre);
		cbSeccion=(ListView)findViewById(R.id.listaSecciones);
		lblSeccionInfo=(TextView)findViewById(R.id.lblSeccionInfo);
		txtPrecio=(EditText)findViewById(R.id.txtPrecio);
		txtImpuesto=(EditText)findViewById(R.id.txtIVA);
		txtCoste=(EditText)findViewById(R.id.txtCoste);
		txtPosicion=(EditText)findViewById(R.id.txtPosicion);
		txtObservaciones=(EditText)findViewById(R.id.txtObserv);
		mostrarCaja=(CheckBox)findViewById(R.id.chMostrarCaja);
		
		AdaptadorListaSecciones adapta=new AdaptadorListaSecciones(this,fam);
		cbSeccion.setAdapter(adapta);
		adapta.setOnAdaptadorListener(escuchaSecciones);
		CodProducto=-1;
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
	public void GrabarYSalir(View button){
		String sql;
		String muestraCaja="NO";
		if (codSeccion==-1)
		{
			Toast.makeText(actividad,"Tiene que seleccionar una seccion",Toast.LENGTH_LONG).show();
		}
		else
		{
		  if (this.mostrarCaja.isChecked())
				muestraCaja="SI";
		  float precio=0f;
		  // An empty field counts as 0. Text that is not a number, such as "12,5", makes
		  // parseFloat throw before any SQL runs, while "12.5" gives 12.5.
		  if (txtPrecio.length()!=0)
			  precio=Float.parseFloat(txtPrecio.getText().toString());
		  
		  float coste=0f;
		  if (txtCoste.length()!=0)
			  coste=Float.parseFloat(txtCoste.getText().toString());
		  
		  float impuesto=0f;
		  if (txtImpuesto.length()!=0)
			  impuesto=Float.parseFloat(txtImpuesto.getText().toString());
		  
		  
		  // Only name and observations are bound as parameters; the section, the three numbers and
		  // the flag are concatenated, with the floats written in Float.toString form, for example
		  // 12.5.
		  if (CodProducto==-1)
		  {
			   sql= "Insert into servicios (nombre, seccion, precio, impuesto, duracion, mostrarencaja, observaciones) " +
					"values (?, "+
					codSeccion+", "+
					precio+", "+
					impuesto+", "+
					coste+", "+
					"'"+muestraCaja+"', " +
					"?)";
			   
			   db.execSQL(sql, new Object[]{txtNombre.getText().toString(), txtObservaciones.getEditableText().toString()});
		  }
		  else
		  {
			   // The value typed in the cost field is stored in the duracion column.
			   sql="update servicios set "+
			   		"nombre=?,"+ 
			   		" seccion="+codSeccion+","+ 
			   		" precio="+precio+","+ 
			   		" impuesto="+impuesto+"," +
			   		" duracion="+coste+","+ 
			   		" mostrarencaja="+"'"+muestraCaja+"',"+
			   		" observaciones=?" +
			   			" where codigo = "+ CodProducto;		  
			   db.execSQL(sql, new Object[]{txtNombre.getText().toString(), txtObservaciones.getEditableText().toString()});		   
		  }		
		  actividad.finish();
		}
	}
	
	
	
	public void MuestraDatos(long serv)
    {
    	// The inner join on seccion means a service whose section row is missing returns no row,
    	// so the form stays unchanged.
    	String Consulta="Select servicios.*,seccion.nombre as nomsec from servicios,seccion where servicios.codigo = "+serv+  " and servicios.seccion = seccion.codigo";
    	Cursor c=db.rawQuery(Consulta, null);

    	if (c.moveToFirst()) 
    	{

			txtNombre.setText(c.getString(c.getColumnIndex("nombre")));
			txtPrecio.setText(String.valueOf(c.getFloat(c.getColumnIndex("precio"))));
			txtImpuesto.setText(String.valueOf(c.getFloat(c.getColumnIndex("impuesto"))));
			txtCoste.setText(String.valueOf(c.getFloat(c.getColumnIndex("duracion"))));
			boolean MuestraCaja=false;
			if (c.getString(c.getColumnIndex("mostrarencaja")).equalsIgnoreCase("SI"))
				MuestraCaja=true;
			mostrarCaja.setChecked(MuestraCaja);
			this.lblSeccionInfo.setText(c.getString(c.getColumnIndex("nomsec")));
			// Restoring the section code lets an immediate save pass the section check and keep
			// the same section.
			codSeccion=c.getLong(c.getColumnIndex("seccion"));
			txtObservaciones.setText(c.getString(c.getColumnIndex("observaciones")));
			this.CodProducto=serv;
    	}
		c.close();
    }
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			    
	    // requestCode is not checked; MostrarLista is the only launch here that waits for a
	    // result. A missing extra gives -1, which MuestraDatos looks up like any other code.
	    if (resultCode == RESULT_OK) {
	    
	    	long codigoItem=data.getLongExtra("CodProducto", -1);	    	
	    	MuestraDatos(codigoItem);    	
	    } 
	}
	
	
	public void Borrar(View button){
		// Unlike Alta_Seccion, no count of related rows is taken before deleting.
		String sql="Delete from servicios where codigo = "+ CodProducto;
		db.execSQL(sql);
		actividad.finish();
	}


	public void Nuevo(View button){
		txtNombre.setText("");
		txtPrecio.setText("");
		txtImpuesto.setText("");
		txtCoste.setText("");
		txtObservaciones.setText("");
		mostrarCaja.setChecked(true);
		codSeccion=-1;
		lblSeccionInfo.setText("");
		CodProducto=-1;		
	}
	
	public void MostrarLista(View button){	
        Bundle b= new Bundle();
        // ListaItems reads "Tabla" to choose between loading products and loading services.
        b.putString("Tabla","servicios");
        
        Intent intent=new Intent(this,ListaItems.class);
        intent.putExtras(b);
        startActivityForResult(intent,2);
	}
    
}
