package tpv.caja;

import BD.BaseDatos;

import prideVel.AdaptadorListaFormasPago;
import prideVel.OnAdaptadorListener;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import norreTec.FormaPago;
import norreTec.Formatos;
import norreTec.Internet;

import entradatexto.Entradatexto;

/**
 * Formulario que se utiliza para finalizar la venta. 
 *
 */


public class Cobrar extends Activity {
	 SQLiteDatabase db;
     TextView lblFpago;             //label para presentar el nombre de la formaPago seleccionada
     private EditText txtTotal;     //txtBox para el importe Total 		 
     private EditText txtEntrega;   //txtBox para la cantidad entregada
	 private EditText txtDevolucion;//txtBox para la cantidad a devolver al cliente
	 private float Total;           //importe total de la venta
	 private float entrega;         //Importe entregado por el cliente
	 private CheckBox chkHaceEnvio;
	 private Button btnEmailTicket;
	 private FormaPago[] l_fpago;
	 private long CodFPago = -1;   //codigo de la forma de pago seleccionada
	 private String EmailCliente = "";
	 private boolean enviaTicket = false;
	 private RadioButton opTicket;
	 private RadioButton opFactura;
	 private RadioButton opNoImprime;
	 private String QueImprime = "";
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout must be set before any findViewById call; the database connection opened here is
        // the one every grabarFormatoTicket call writes through.
        setContentView(R.layout.cobrar);
        db = BaseDatos.CreaConexionBD(this);
       
         opTicket = (RadioButton) findViewById(R.id.opTicket);
         opFactura = (RadioButton) findViewById(R.id.opFactura);
         opNoImprime = (RadioButton) findViewById(R.id.opNoImprime);
         String formato = BaseDatos.obtenerFormatoTicket(db);
         // Listeners are attached before the stored format is applied, so checking the matching
         // radio also sets QueImprime and rewrites the same format back to the database.
         opTicket.setOnCheckedChangeListener(escuchaOpciones);
         opFactura.setOnCheckedChangeListener(escuchaOpciones);
         opNoImprime.setOnCheckedChangeListener(escuchaOpciones);
         // Any stored value other than "TICKET" or "FACTURA_A5" falls through to no printing, so
         // an unknown or empty format means opNoImprime.
         if(formato.equals("TICKET")) opTicket.setChecked(true);
         else if(formato.equals("FACTURA_A5")) opFactura.setChecked(true);
         else opNoImprime.setChecked(true);
             
         l_fpago = BaseDatos.CrearMatrizFormasPago(BaseDatos.CreaConexionBD(this), "");
         txtTotal = (EditText) findViewById(R.id.txtTotal);		 
		 txtEntrega = (EditText) findViewById(R.id.txtEntrega);
		 txtDevolucion = (EditText) findViewById(R.id.txtDevolucion);
		 ListView lista = (ListView) findViewById(R.id.listaFPago);
		 btnEmailTicket = (Button)findViewById(R.id.btnEmailTicket);
		 lblFpago = (TextView)findViewById(R.id.lblFPago); //label para la FormaPago
		 chkHaceEnvio = (CheckBox)findViewById(R.id.chkHaceEnvio);
		 //Carga la lista de FormasPago
		 AdaptadorListaFormasPago adapta = new AdaptadorListaFormasPago(this, l_fpago);
		 lista.setAdapter(adapta);
		 adapta.setOnAdaptadorListener(escuchaFPago);
		 //establece el String por defecto para la forma de Pago
		 CodFPago = -1;
		 lblFpago.setText("");
		 Bundle bundle = getIntent().getExtras();
		 // The caller sends the total twice: as formatted text for display and as a float for the
		 // change and payment checks.
		 txtTotal.setText(bundle.getString("Total"));
		 Total = bundle.getFloat("Total_Float");
		 EmailCliente = bundle.getString("EmailCliente");
		 // The caller must always send "EmailCliente", possibly empty; a missing extra leaves it
		 // null and length() would throw.
		 if(EmailCliente.length()>0){
			 btnEmailTicket.setVisibility(Button.VISIBLE);
			 // Long addresses are cut to 27 characters plus "...", so the label never shows more
			 // than 30 characters of the address.
			 if(EmailCliente.length()>30){
				 chkHaceEnvio.setText(getResources().getText(R.string.EnviarTicketA) + EmailCliente.substring(0, 27) + "...");
			 }
			 else{
				 chkHaceEnvio.setText(getResources().getText(R.string.EnviarTicketA) + EmailCliente);
			 }
		 }
		 //Si hay conexion por red/wifi,entonces habilita los controles para
		 //el envio del email
		 if(Internet.isOnline(this)){
			 chkHaceEnvio.setVisibility(CheckBox.VISIBLE);
		 }

		 //buscamos que haya un cambio en el txt de la entrega
		 txtEntrega.addTextChangedListener(new TextWatcher(){
			 public void beforeTextChanged(CharSequence s, int start, int count, int after){
	             // this space intentionally left blank
	         }
	         public void onTextChanged(CharSequence s, int start, int before, int count){

	             // this space intentionally left blank
	         }
	         public void afterTextChanged(Editable texto){
	        	 // Clearing the field leaves entrega at its last value and the change box
	        	 // unchanged.
	        	 if(texto.length() != 0){
	        		 try {
						 // Accepts a comma as the decimal separator, e.g. "20,5" becomes 20.5.
						 entrega = Float.parseFloat(texto.toString().replace(",", "."));
	        		 } catch (NumberFormatException e) {
	        			 //texto incompleto (p.ej. solo el separador decimal)
	        			 return;
	        		 }
					 String devolucion = ObtenerDevolucion(Total, entrega);
					 txtDevolucion.setText(devolucion);
	        	 }
			 }
		 });
		//escucha los cambios del "CheckBox" chkHaceEnvio y devuelve true si esta marcado
		 //y el correo del cliente es mayor que cero
		 chkHaceEnvio.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
			 @Override
			 public void onCheckedChanged(CompoundButton vista, boolean marcado){
				 // Unchecking always turns sending off; checking only turns it on once an address
				 // is known, otherwise the address is asked for first.
				 enviaTicket = false;
				 if(marcado==true && EmailCliente.length()==0){
					 //pide que se inserte un email
					 pideEmail();
				 }
				 else if(marcado==true && EmailCliente.length()>0){
					 enviaTicket = true;
				 }
			 }
		 });
		 
 }
	 //Al salir de la actividad entrada texto, si se inserto el email del cliente
	 //se pasa a la variable EmailCliente para adjuntar al ticket y poder
	 //envioarlo por email
    private void pideEmail(){
    	 Intent intent = new Intent(this, Entradatexto.class);
   	  	 Bundle b = new Bundle();
   	  	 b.putBoolean("email", true);
   	  	 b.putString("TituloLabel", "Inserte el correo electronico");
   	  	 b.putString("ValorActual", EmailCliente);
   	  	 intent.putExtras(b);
  	  	 // Request code 1 is the one onActivityResult handles to pick up the typed address.
  	  	 startActivityForResult(intent, 1); 	 
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Segun que "case" es la información que se devuelve desde la ventana
		// hija, se ejecutará la correspondiente función
		switch (requestCode) {
		case (1): {
			//primero hay q comprobar si el resultado es valido o no
			if (resultCode == Activity.RESULT_OK) {
				String valorDevuelto = data.getStringExtra("ValorDevuelto");
				EmailCliente = valorDevuelto;
				chkHaceEnvio.setText("Enviar Ticket a " + EmailCliente);
				// An empty returned address keeps enviaTicket as it was and leaves the button
				// hidden.
				if(EmailCliente.length()>0){
					enviaTicket = true;
					btnEmailTicket.setVisibility(Button.VISIBLE);
				}
			} 
			break;
		}
		}
	}
     //escucha el evento OnAdaptadorClick que se da cuando se selecciona una forma de pago
	 OnAdaptadorListener escuchaFPago = new OnAdaptadorListener() {
			@Override
			public void OnAdaptadorClick(Bitmap imagen, String nomImagen) {}
			@Override
			public void OnAdaptadorClick(String texto, Object etiqueta) {}
			@Override
			public void OnAdaptadorClick(String Titulo, Object BotonTag, int position){}
			@Override
			public void OnAdaptadorClick(String codigo, String nombre) {}
			
			@Override
			public void OnAdaptadorClick(String Titulo, String SubTitulo, Object BotonTag) {
				FormaPago f = (FormaPago) BotonTag;
				lblFpago.setText(f.getNombre());
				CodFPago = f.getCodigo();
				if(f.isEsTarjeta()){
					// Card payments are taken as paying the exact total, so the change comes out
					// as "0" and the entrega check in FinalizarVenta passes.
					entrega = Total;
					txtEntrega.setText(txtTotal.getText().toString());
				}
				// Selecting the whole amount lets the next keystroke replace it rather than append
				// to it.
				txtEntrega.setSelection(0,txtEntrega.length());
			}
			
			@Override
			public void OnAdaptadorLongClick(String Titulo, String SubTitulo,
					Object BotonTag, int posicion) {}
	     };
	     CompoundButton.OnCheckedChangeListener escuchaOpciones = new CompoundButton.OnCheckedChangeListener(){
	            @Override
	            public void onCheckedChanged(CompoundButton vista, boolean checked)  {
	            //determina la opcion seleccionada
	            	if(vista==opTicket && checked==true)  {
	            		// For the invoice option, QueImprime ("FACTURA") and the stored format
	            		// ("FACTURA_A5") differ; for no printing, the stored value is "NO" while
	            		// QueImprime is empty.
	            		QueImprime="TICKET";
	            		BaseDatos.grabarFormatoTicket(db, QueImprime);
	            	}
	            	else if(vista==opFactura && checked==true){
	            		QueImprime="FACTURA";
	            		BaseDatos.grabarFormatoTicket(db, "FACTURA_A5");
	            	}
	            	else if(vista==opNoImprime && checked==true){
	            		QueImprime="";
	            		BaseDatos.grabarFormatoTicket(db, "NO");
	            	}
	            	
	            }
	     };
	//calcula la devolucion
	public String ObtenerDevolucion(float total, float entrega){
		// No change is owed when the amount handed over does not exceed the total, e.g. total
		// 12.50 and entrega 20 gives 7.50, while entrega 10 gives "0".
		String dev = "0";
		if(entrega > total){
			dev = Formatos.df_dosdec.format(entrega - total);
		}
		return dev;
	}
	 //finaliza la venta
	 public void FinalizarVenta(View button){
		 
		if (CodFPago != -1) {
			// entrega is the last value that parsed from the entrega field or set by a card
			// selection, not necessarily the text now shown.
			if(entrega>=Total){
				 Intent resultIntent = new Intent();
				 // The caller reads these keys; "FinalizaVenta" true marks a completed sale.
				 resultIntent.putExtra("CodFPago", CodFPago);
				 resultIntent.putExtra("FPago", lblFpago.getText().toString());
				 resultIntent.putExtra("Entrega", txtEntrega.getText().toString());
				 resultIntent.putExtra("Cambio", txtDevolucion.getText().toString());
				 resultIntent.putExtra("FinalizaVenta", true);
				 resultIntent.putExtra("EnviarTicket", enviaTicket);
				 resultIntent.putExtra("QueImprime", QueImprime);
				 resultIntent.putExtra("Destinatario", EmailCliente);
				 setResult(Activity.RESULT_OK, resultIntent);
				 finish();
			}
			else
				Toast.makeText(this, "El importe entrega es menor que el Total de la venta.", Toast.LENGTH_SHORT).show();
		}
		else{
			Toast.makeText(this, "Tiene que seleccionar una forma de pago.", Toast.LENGTH_SHORT).show();
		}
	 }
	 public void Salir(View button){
		 // Leaving also returns RESULT_OK, so the caller has to look at "FinalizaVenta" (false
		 // here) to tell a cancelled sale apart.
		 Intent resultIntent = new Intent();
		 resultIntent.putExtra("CodFPago", CodFPago);
		 resultIntent.putExtra("FPago", "");
		 resultIntent.putExtra("Entrega", "");
		 resultIntent.putExtra("Cambio", "");
		 resultIntent.putExtra("FinalizaVenta", false);
		 // Uses the key names "EnviaTicket" and "ImprimeTicket", which differ from the
		 // "EnviarTicket" and "QueImprime" keys FinalizarVenta sends.
		 resultIntent.putExtra("EnviaTicket", false);
		 resultIntent.putExtra("ImprimeTicket", false);
		 resultIntent.putExtra("Destinatario", "");
		 setResult(Activity.RESULT_OK,resultIntent);
		 finish();
	 }
	//Evento al hacer click en el boton Email y que permite al usuario indicar
	//el email del cliente 
	public void EnviarTicket(View button){
		pideEmail();
	}	
	 public void Ayuda(View v){
			Intent i = new Intent(this, VisorAyuda.class);
			startActivity(i);
	 }
}
