package mantenimientos;

import BD.BaseDatos;

import prideVel.AdaptadorListaFormasPago;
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

import norreTec.FormaPago;

import tpv.caja.R;

/**
 * Form that creates, edits or deletes a row of the formaspago table, chosen from the list of
 * existing payment methods; codFormaPago is -1 while the form holds a new, unsaved one.
 */
public class Alta_FormaPago extends Activity {

    SQLiteDatabase db;
    /**
     * Read once in onCreate. The list does not change while the form is open.
     */
    private FormaPago[] formas;
    EditText txtNombre,txtObservaciones;
    ListView lista;
    long codFormaPago=-1;
    CheckBox esTarjeta;
    CheckBox mostrarCaja;

    /**
     * Only the click carrying a button tag is handled; that tag is the row's FormaPago.
     */
    OnAdaptadorListener escuchaFormasPago=new OnAdaptadorListener() {
		@Override
		public void OnAdaptadorClick(String codigo, String nombre) {
		}
		@Override
		public void OnAdaptadorClick(String Titulo, String SubTitulo,Object BotonTag) {
			// The tag must be the row's FormaPago, because any other object fails the cast.
			FormaPago f=(FormaPago)BotonTag;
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


	/**
	 * Loads the payment method into the form and switches the form to edit mode; if no row
	 * matches, the fields and codFormaPago keep their old values.
	 */
	public void MuestraDatos(FormaPago fp)
    {
    	String Consulta="Select * from formaspago where codigo = ?";
    	// The row is read again from the table, so the form shows stored values rather than the
    	// list's copy.
    	Cursor c=db.rawQuery(Consulta, new String[]{String.valueOf(fp.getCodigo())});

    	if (c.moveToFirst())
    	{
			txtNombre.setText(c.getString(c.getColumnIndex("nombre")));
			// Both columns store the text SI or NO.
			esTarjeta.setChecked("SI".equalsIgnoreCase(c.getString(c.getColumnIndex("estarjeta"))));
			mostrarCaja.setChecked("SI".equalsIgnoreCase(c.getString(c.getColumnIndex("mostrarencaja"))));
			txtObservaciones.setText(c.getString(c.getColumnIndex("observaciones")));
			this.codFormaPago=fp.getCodigo();
    	}
    	// Closed whether or not a row was found.
    	c.close();
    }


    @Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.alta_formaspago2);
		db=BaseDatos.CreaConexionBD(this);

		this.formas=BaseDatos.CrearMatrizFormasPago(db,"");

		txtNombre=(EditText)findViewById(R.id.txtNombre);
		txtObservaciones=(EditText)findViewById(R.id.txtObserv);
		esTarjeta=(CheckBox)findViewById(R.id.chEsTarjeta);
		mostrarCaja=(CheckBox)findViewById(R.id.chMostrarCaja);

		lista=(ListView)findViewById(R.id.lista);

		AdaptadorListaFormasPago adapta=new AdaptadorListaFormasPago(this,formas);
		lista.setAdapter(adapta);
		adapta.setOnAdaptadorListener(escuchaFormasPago);
		// Starts in insert mode until a payment method is picked from the list.
		codFormaPago=-1;
    }


	//Salir sin grabar
	public void Salir(View button){
		finish();
	}

	// Salir grabando
	public void GrabarSalir(View button){

		String sql;
		// Stored as the text SI or NO, which is what MuestraDatos compares against.
		String tarjeta="NO";
		if (this.esTarjeta.isChecked())
			tarjeta="SI";
		String muestraCaja="NO";
		if (this.mostrarCaja.isChecked())
			muestraCaja="SI";

		// -1 means no payment method was loaded, so a new row is inserted.
		if (codFormaPago==-1)
		{
			sql= "Insert into formaspago (nombre, estarjeta, mostrarencaja, observaciones) " +
					"values (?, ?, ?, ?)";
			// Parameters follow the column order of the insert.
			db.execSQL(sql, new Object[]{txtNombre.getText().toString(), tarjeta, muestraCaja, txtObservaciones.getEditableText().toString()});
		}
		else
		{
			   sql="update formaspago set "+
			   		"nombre=?, " +
			   		" estarjeta=?, " +
			   		" mostrarencaja=?, " +
			   		" observaciones=? " +
			   			"where codigo = ?";
			   // The code goes last to fill the where clause.
			   db.execSQL(sql, new Object[]{txtNombre.getText().toString(), tarjeta, muestraCaja, txtObservaciones.getEditableText().toString(), codFormaPago});
		}
		finish();
	}


	/**
	 * With codFormaPago at -1 the delete matches no row and the form still closes.
	 */
	public void Borrar(View button){
		String sql="Delete from formaspago where codigo = ?";
		db.execSQL(sql, new Object[]{codFormaPago});
		// The form closes after the delete even when no row matched.
		finish();
	}


	public void Nuevo(View button){
		txtNombre.setText("");
		txtObservaciones.setText("");
		esTarjeta.setChecked(false);
		// A new payment method starts shown in the till and not marked as a card.
		mostrarCaja.setChecked(true);
		// Back to insert mode, so the next save adds a new row.
		codFormaPago=-1;
	}

}
