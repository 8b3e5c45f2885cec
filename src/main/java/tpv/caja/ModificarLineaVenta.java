/*
 * Edits one sale line (quantity, unit price, percentage discount and employee) and returns the
 * edited values to the calling activity. The caller's extras fill the fields and set the starting
 * unit price, tax rate and employee. Three text watchers recompute the rounded line total and the
 * fields f_total and diferencia on every edit. The employee list replaces EmpleadoActual when a
 * row is tapped. GrabarSalir packs the texts, the total, a discount or surcharge amount and the
 * tax contained in the total into the result.
 */
package tpv.caja;

import BD.BaseDatos;

import prideVel.AdaptadorListaPersonas;
import prideVel.OnAdaptadorListener;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import norreTec.Formatos;
import norreTec.Persona;

public class ModificarLineaVenta  extends Activity {
	EditText cantidad, precio, descuento,empleado;
	SQLiteDatabase db;
	private Persona[] l_persona;
	ListView lista;
	TextView nomproducto;
	Persona EmpleadoActual;
	EditText total;
	/**
	 * f_total and diferencia are written by every watcher and read by GrabarSalir. diferencia is
	 * the edited line value minus the starting unit price times the current quantity, so it is
	 * negative for a discount and positive for a surcharge.
	 */
	float f_total, diferencia=0;
	float impuesto=0;
	/**
	 * Set once from the caller's Precio_Unit and never changed by edits, so diferencia is always
	 * measured against the price the line started with.
	 */
	float precio_Unitario_Inicial;
	
	OnAdaptadorListener escuchaPersonas=new OnAdaptadorListener() {

	      public void OnAdaptadorClick(String codigo, String nombre) {

	      }

	      public void OnAdaptadorLongClick(String Titulo, String SubTitulo, Object BotonTag, int posicion) {

	      }

	      // This is the only overload with a body. Each row's tag is cast to Persona, and that row
	      // becomes the employee whose code GrabarSalir returns.
	      public void OnAdaptadorClick(String Titulo, String SubTitulo, Object BotonTag) {
	          Persona p=(Persona)BotonTag;
	          EmpleadoActual=p;
	          empleado.setText(p.getNombre()+" "+p.getApellidos());
	      }
	      public void OnAdaptadorClick(String Titulo, Object campo) {

	      }
	      public void OnAdaptadorClick(String Titulo, Object BotonTag, int posicion) {

	      }
	      public void OnAdaptadorClick(Bitmap icono, String Titulo) {

	      }
	  };	
	/**
	 * Recomputes the line total from the discount field. An incomplete number such as a lone "."
	 * leaves the total as it was.
	 */
	TextWatcher ObservadorDescuento=new TextWatcher() {

	    public void afterTextChanged(Editable s) {
	    	try {
		    	float cantid=1;
		    	if(cantidad.length()!=0){
		    		cantid=Float.parseFloat(cantidad.getText().toString());
		    	}
		    	diferencia=0;
		    	float valor = 0;
		    	if(s.length()!=0) {
		    		// Replacing the text fires this watcher again with "100". At a full discount
		    		// the line value is zero, so leaving valor at 0 in this outer call gives the
		    		// same total.
		    		if(Float.parseFloat(s.toString())>100) {
		    			s.replace(0, s.length(), "100");
		    		}
		    		else {
		    			valor = ObtenerPrecioXDescuento(Float.parseFloat(s.toString()));
		    		}
		    	}
		    	else {
		    		valor = ObtenerPrecioXDescuento(0);
		    	}
		    	// Example: price 10, quantity 2, discount 15 gives valor 17 and diferencia 17 - 20
		    	// = -3.
		    	diferencia=valor-(precio_Unitario_Inicial*cantid);
		    	// Rounds half-even to two decimals, so 12.346 becomes 12.35.
		    	f_total= (float) (Math.rint(valor*100) / 100.0);
		    	total.setText(Formatos.df_dosdec.format(f_total));
	    	} catch (NumberFormatException e) {
	    		//texto incompleto (p.ej. solo el separador decimal)
	    	}
	    }

	    public void beforeTextChanged(CharSequence s, int start, int count,
	    	int after) {

	    	   }

	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	}
	    };
	    
	 /**
	  * Takes the unit price from the price field (0 if empty) and the quantity from the quantity
	  * field (1 if empty), then applies the percentage: 10 at 15% and quantity 2 gives (10 - 1.5)
	  * * 2 = 17. A malformed field throws NumberFormatException, which the watchers catch.
	  */
	 public float ObtenerPrecioXDescuento(float Descuento) {
	    	float precio_Unit=0, importedescontado;
	    	if(precio.length()!=0){
				precio_Unit=Float.parseFloat(precio.getText().toString());
			}            
	    	importedescontado=(precio_Unit*(Descuento/100));
	    	float cantid=1;
	    	if(cantidad.length()!=0){
				cantid=Float.parseFloat(cantidad.getText().toString());
			}
	    	return (precio_Unit-importedescontado)*cantid;
	    }
	    
	    
	TextWatcher ObservadorPrecio=new TextWatcher() {

	    public void afterTextChanged(Editable s) {
	    	try {
		    	float cantid=1;
		    	if(cantidad.length()!=0){
		    		cantid=Float.parseFloat(cantidad.getText().toString());
		    	}	    	
	    	
		    	diferencia=0;
		    	float valor = 0;
		    	if(s.length()!=0) {
		    		// The discount already typed applies to the new unit price.
		    		valor = ObtenerPrecioXDescuento(descuento.length()!=0 ? Float.parseFloat(descuento.getText().toString()) : 0);
		    	}
		    	else {
		    		// Clearing the discount fires ObservadorDescuento with an empty price. valor
		    		// stays 0 here, so the total shows 0.00.
		    		descuento.setText("");
		    	}

		    	diferencia=valor-(precio_Unitario_Inicial*cantid);
		    	f_total= (float) (Math.rint(valor*100) / 100.0);
		    	total.setText(Formatos.df_dosdec.format(f_total));
	    	} catch (NumberFormatException e) {
	    		//texto incompleto (p.ej. solo el separador decimal)
	    	}
	    }
	    
	    public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
	    }
	    
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	
	    }

};
    TextWatcher ObservadorCantidad=new TextWatcher() {

	    public void afterTextChanged(Editable s) {
	    	try {
		    	diferencia=0;
		    	float precio_unit=0;
		    	float valor;
		    	if(precio.length()!=0){
					precio_unit=Float.parseFloat(precio.getText().toString());
				}
		    	float cantid;
		    	if(s.length()!=0) {
		    		// UNIDADES
		    		cantid=Float.parseFloat(s.toString());
		    	}
		    	else {
		    		// An empty quantity counts as one unit, the same rule ObtenerPrecioXDescuento
		    		// uses.
		    		cantid=1;
		    	}
		    	float porcentajeDescuento=0;
		    	if(descuento.length()!=0){
		    		porcentajeDescuento=Float.parseFloat(descuento.getText().toString());
				} 
	    	
		    	// Same formula as ObtenerPrecioXDescuento, with the quantity taken from s.
		    	valor= cantid * (precio_unit-( (porcentajeDescuento/100)*precio_unit));
		    	diferencia=valor - (precio_Unitario_Inicial*cantid);
		    	f_total= (float) (Math.rint(valor*100) / 100.0);
		    	total.setText(Formatos.df_dosdec.format(f_total));
	    	} catch (NumberFormatException e) {
	    		//texto incompleto (p.ej. solo el separador decimal)
	    	}
	    }

	    public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

	    }

	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	
	    	}
	    };	


	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modificar_lineaventa);
		cantidad=(EditText) findViewById(R.id.txtCantidad);
		precio=(EditText) findViewById(R.id.txtPrecio);
		descuento=(EditText) findViewById(R.id.txtDescuento);
		empleado=(EditText)findViewById(R.id.txtEmpleado);
		lista=(ListView)findViewById(R.id.lista);
		nomproducto=(TextView)findViewById(R.id.lblNomProducto);
		total=(EditText)findViewById(R.id.txtTotal);
		
		Bundle bundle = getIntent().getExtras();
		
		// Datos del activity anterior
		// -----------------------------------
		precio_Unitario_Inicial=bundle.getFloat("Precio_Unit");
		// These setText calls run before the watchers are attached, so nothing is recomputed and
		// the caller's Total is shown as given. The discount field starts empty.
		cantidad.setText(String.valueOf(bundle.getFloat("Cantidad")));
		precio.setText(String.valueOf(bundle.getFloat("Precio_Unit")));
		f_total=bundle.getFloat("Total");
		total.setText(Formatos.df_dosdec.format(f_total));
		empleado.setText(bundle.getString("NomEmpleado"));
		nomproducto.setText(bundle.getString("NomProducto"));
		impuesto = bundle.getFloat("Impuesto");
		//------------------------------------
		
 		db=BaseDatos.CreaConexionBD(this);
		
		l_persona = BaseDatos.CrearMatrizPersonas(db, "empleados");
		
		// EmpleadoActual starts as the caller's employee. GrabarSalir dereferences it, and tapping
		// a list row replaces it.
		EmpleadoActual=BaseDatos.ObtenerDatosEmpleado(db, bundle.getLong("CodEmpleado"));

      	AdaptadorListaPersonas adapta = new AdaptadorListaPersonas(this,l_persona);
		lista.setAdapter(adapta);
		adapta.setOnAdaptadorListener(escuchaPersonas);
		
		// Attached only after the initial values are set, so that only user edits trigger
		// recomputation.
		cantidad.addTextChangedListener(ObservadorCantidad);
		descuento.addTextChangedListener(ObservadorDescuento);
		precio.addTextChangedListener(ObservadorPrecio);
		
		descuento.requestFocus();
	}

	@Override
	protected void onDestroy() {
		// Closes the connection opened in onCreate.
		db.close();
		super.onDestroy();
	}
	
	public void GrabarSalir(View Boton) {

	    Intent resultIntent = new Intent();
	    
	    // The price text is sent under both Precio and Precio_Unit. The field values go back as
	    // raw strings, and Total goes back as the rounded float.
	    resultIntent.putExtra("CodEmpleado", String.valueOf(EmpleadoActual.getCodigo()));
	    resultIntent.putExtra("Precio", precio.getText().toString());
	    resultIntent.putExtra("Descuento", descuento.getText().toString());
	    resultIntent.putExtra("Cantidad", cantidad.getText().toString());
	    resultIntent.putExtra("Precio_Unit", precio.getText().toString());
	    resultIntent.putExtra("Total", f_total);
	    
	    float importeDescontado=0, importeRecargado=0;
		// A diferencia of exactly zero leaves both amounts at zero. Otherwise only one of the two
		// amounts is non-zero.
		if(diferencia>0) {
			importeRecargado=diferencia;
		}
		else {
			importeDescontado=-diferencia;
		}
		
		resultIntent.putExtra("ImpDescuento", importeDescontado);
	    resultIntent.putExtra("ImpRecargo", importeRecargado);
	    
	    // Treats f_total as including tax: with a total of 17 and a rate of 21, 17 - 17/1.21 ≈
	    // 2.95.
	    float valorImpuesto = f_total - (f_total / (1 + impuesto / 100));
	    
	    resultIntent.putExtra("ValImpuesto", valorImpuesto);

	    setResult(Activity.RESULT_OK,resultIntent);
	    finish();

	}
	public void Salir(View Boton) {

		finish();

	}
	
}
