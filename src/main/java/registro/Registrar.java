/*
 * Runs the registration screen. On creation it derives the device's decimal MAC string through
 * Goto10, builds a 20-digit request ID from today's date and that MAC, shows the ID in groups of
 * four and fills the email field from the stored options. Solicitar checks the email format and
 * sends the ID and company details as a query-string POST. ConfirmarRegistro accepts the five
 * typed codes only when fields 2 to 5 match the tripled MAC groups, stores them with today's date
 * and opens the conditions screen. The date fields and macDecimal set in onCreate are shared by
 * all these handlers.
 */
package registro;

import BD.BaseDatos;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Hashtable;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

import tpv.caja.R;

public class Registrar extends Activity {

	/**
	 * Kept so the anonymous key listener and enviar can reach this activity.
	 */
	Activity actividad;
	
    EditText txtEmail;
    EditText ct1;
    EditText ct2;
    EditText ct3;
    EditText ct4;
    EditText ct5;
    EditText id;
    
	/**
	 * macDecimal and NumID are set in onCreate; dia, mes and anyo hold today's two-digit day,
	 * month and year after ObtenerFecha.
	 */
	String macDecimal = "";
	String NumID = "";
	String dia = "";
	String mes = "";
	String anyo = "";
	
	
	
	/**
	 * Returns Nombre from the first opciones row, or an empty string when there is none; enviar
	 * sends it as both the company and the requester name.
	 */
	private String ObtenerNomEmpresa(){

		String resultado = "";
		SQLiteDatabase db =  BaseDatos.CreaConexionBD(this);
        
        String Consulta = "select Nombre from opciones";
		Cursor c = db.rawQuery(Consulta, null);
	    
		if (c.moveToFirst() == true)
		{
			resultado = c.getString(c.getColumnIndex("Nombre"));
		}
		
		c.close();
		
		return resultado;
		
	}	
    
	
	/**
	 * Example: 5 March 2024 sets dia "05", mes "03", anyo "24"; the padding keeps crearID at 20
	 * characters so dividirID can cut it evenly.
	 */
	private void ObtenerFecha(){
		Calendar calendario = Calendar.getInstance();
		
		dia = String.valueOf(calendario.get(Calendar.DAY_OF_MONTH));
		mes = String.valueOf(calendario.get(Calendar.MONTH) + 1);
		anyo = String.valueOf(calendario.get(Calendar.YEAR));
		anyo = anyo.substring(2);

		if (dia.length()==1) dia = "0" + dia;
		if (mes.length()==1) mes = "0" + mes;
		
	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
				
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.registro);
	    
	    actividad = this;
	    
	    // macDecimal must be set before crearID, which reads its first 12 characters.
	    Goto10 regOK = new Goto10(this);
	    macDecimal = regOK.convertirDecimal(regOK.obtenerMac());
	    ObtenerFecha();
	    
		id = (EditText) findViewById(R.id.txtID);
	    
	    Hashtable<String, String> opciones = new Hashtable();
	    SQLiteDatabase db =  BaseDatos.CreaConexionBD(this);
	    opciones = BaseDatos.obtenerDatosOpciones(db);
	    
	    txtEmail=(EditText) findViewById(R.id.txtEmail);

	    
	    ct1=(EditText) findViewById(R.id.ct1);
	    ct2=(EditText) findViewById(R.id.ct2);
	    ct3=(EditText) findViewById(R.id.ct3);
	    ct4=(EditText) findViewById(R.id.ct4);
	    ct5=(EditText) findViewById(R.id.ct5);
	    
	    txtEmail.setText(opciones.get("email"));
	    
	    ObtenerFecha();
		
	    // Example: dia "05", macDecimal "102722551631", mes "03", anyo "24" give
	    // "05102722551631030124", shown as "0510 - 2722 - 5516 - 3103 - 0124".
	    NumID = crearID();
		String cad = dividirID(NumID);
		id.setText(cad);
	
		ct1.setSelection((ct1).getText().toString().length());
		

		// Enter on the email field moves focus to the request button; only the ACTION_DOWN of
		// Enter is consumed, so other keys pass through.
		txtEmail.setOnKeyListener(new View.OnKeyListener(){
		
			@Override
			public boolean onKey(View v, int keycode, KeyEvent event) {
				boolean result = false;

				if (keycode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					Button btnSolicitar =	(Button) actividad.findViewById(R.id.Button01);
					btnSolicitar.requestFocus();
					result = true;
				} 

				return result; 		   		
   		   	}
		});
		

	}

	
	
	private String crearID(){
		
		String resultado = "";

		String numRegistros = "01";

		// Se crea el ID añadiendo los dígitos de la MAC
		resultado = dia+macDecimal.substring(0, 12)+mes+numRegistros+anyo;
		
		return resultado;
		
	}

	/**
	 * Needs at least 20 characters; a shorter input throws StringIndexOutOfBoundsException.
	 */
	private String dividirID(String resultado){
	    
		String resultado1 = resultado.substring(0, 4);
	    String resultado2 = resultado.substring(4, 8);
	    String resultado3 = resultado.substring(8, 12);
	    String resultado4 = resultado.substring(12, 16);
	    String resultado5 = resultado.substring(16, 20);

	    return resultado1+" - "+resultado2+" - "+resultado3+" - "+resultado4+" - "+resultado5;	    
		    							  
	}


	/**
	 * Does nothing unless all five fields are non-empty and validarID accepts them; ct1 is stored
	 * as typed. The start date is saved as day, month and two-digit year, each times 13, as Goto10
	 * decodes it: 05/03/24 becomes "65A39A312A".
	 */
	public void ConfirmarRegistro(View button){
	
		if (ct1.getText().toString().length()>0 && ct2.getText().toString().length()>0 && ct3.getText().toString().length()>0 && ct4.getText().toString().length()>0 && ct5.getText().toString().length()>0){
				
			if (validarID(ct2.getText().toString(), ct3.getText().toString(), ct4.getText().toString(), ct5.getText().toString())) {
				SQLiteDatabase db =  BaseDatos.CreaConexionBD(this);
				
				// Guardar fecha inicio
				String caja6 = String.valueOf(Integer.parseInt(dia)*13)+"A"+String.valueOf(Integer.parseInt(mes)*13)+"A"+String.valueOf(Integer.parseInt(anyo)*13)+"A";
				
				BaseDatos.guardarRegistro(db, ct1.getText().toString(), ct2.getText().toString(), ct3.getText().toString(), ct4.getText().toString(), ct5.getText().toString(), caja6);
				Toast.makeText(this, "El programa ha sido registrado.", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(this, CondicionesUso.class);
				startActivity(intent);

				this.finish();			
							

			}	
		}
		
	}
	

	
	/**
	 * Same comparison as the MAC check in Goto10, but against the macDecimal captured in onCreate;
	 * the last character of each field is ignored because Goto10 reads it as a date digit.
	 */
	private boolean validarID(String caja2, String caja3, String caja4, String caja5){

		boolean resultado = false;
		String valor1 = String.valueOf(Integer.parseInt(macDecimal.substring(0,3)) * 3);
		if (valor1.length()==4) valor1 = valor1.substring(1, 4);

		String valor2 = String.valueOf(Integer.parseInt(macDecimal.substring(3,6)) * 3);
		if (valor2.length()==4) valor2 = valor2.substring(1, 4);

		String valor3 = String.valueOf(Integer.parseInt(macDecimal.substring(6,9)) * 3);
		if (valor3.length()==4) valor3 = valor3.substring(1, 4);

		String valor4 = String.valueOf(Integer.parseInt(macDecimal.substring(9,12)) * 3);
		if (valor4.length()==4) valor4 = valor4.substring(1, 4);
		
		String macCaja2 = caja2.substring(0, caja2.length() - 1);
		String macCaja3 = caja3.substring(0, caja3.length() - 1);
		String macCaja4 = caja4.substring(0, caja4.length() - 1);
		String macCaja5 = caja5.substring(0, caja5.length() - 1);

		if (macCaja2.equals(valor1) && macCaja3.equals(valor2) && macCaja4.equals(valor3) && macCaja5.equals(valor4))
			resultado = true;
		
		return resultado;
	}
	
	
	public void Solicitar(View button){
		if (txtEmail.getText().toString().matches("[a-zA-Z0-9._-]+@[a-z]+\\.[a-z]+")){

			enviar();
			LinearLayout lySolicitudEnviada = (LinearLayout) findViewById(R.id.lySolicitudEnviada);
			lySolicitudEnviada.setVisibility(View.VISIBLE);
			
			button.setVisibility(View.GONE);
			
							
		} else {
			Toast.makeText(this, "Tiene que introducir una direccion de correo electronico valida.", Toast.LENGTH_SHORT).show();
			txtEmail.setSelection((txtEmail).getText().toString().length());
		}		
	}

	
	/**
	 * Sends the request as an HTTP POST whose data travel in the URL query string, with the
	 * free-text values URL-encoded. Protocol and I/O errors are only printed, and the toast at the
	 * end is shown either way.
	 */
	public void enviar(){
		Calendar cal = null;
		cal = Calendar.getInstance();
		String proc = "ANDROID";
		String nomEmpresa = ObtenerNomEmpresa();
		String numAutorizacion = "123456";
		
		// Unpadded day and month with the full year, e.g. 5/3/2024, unlike the padded fields used
		// in the ID.
		String fecha = cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/"+cal.get(Calendar.YEAR);
		
	    HttpClient httpclient = new DefaultHttpClient();
		String php = "http://www.licencias.example/licencias_php/licencia.php?";
			
		String datosphp = "disco="+macDecimal+"&procesador="+proc+"&nombre_emp=" + URLEncoder.encode(nomEmpresa) + "&nombre_solic=" + URLEncoder.encode(nomEmpresa) + "&email=" + URLEncoder.encode(txtEmail.getText().toString()) + "&num_auto="+numAutorizacion+"&pais=" + URLEncoder.encode("España") + "&programa=PELUQUERIA&id=" + URLEncoder.encode(NumID)+ "&tipo_lic=" + URLEncoder.encode("1") + "&fecha=" + URLEncoder.encode(fecha);
		php += datosphp;

		HttpPost httppost = new HttpPost(php);
        
		try {
			httpclient.execute(httppost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Toast.makeText(actividad, "Solicitud de licencia enviada con exito.", Toast.LENGTH_LONG).show();

	}
	
	
	public void Condiciones(View button){
		   	Intent intent = new Intent(this, CondicionesUso.class);
			startActivity(intent);
	}

	public void Salir(View button){
	
		this.finish();
	}

	
	/**
	 * Opens the store page in an explicitly named browser activity rather than letting the system
	 * choose a handler.
	 */
	public void Comprar(View button){
		
		Uri url = Uri.parse("www.tienda.example");
		
		Intent browserIntent = new Intent(Intent.ACTION_VIEW).setData(url);
		browserIntent.setClassName("com.android.browser", 
		                             "com.android.browser.BrowserActivity"); 
		startActivity( browserIntent );
		
	}
	
}
