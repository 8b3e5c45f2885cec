/*
 * Start-up screen: on creation it opens the database, runs the Goto10 registration check, shows
 * the country flag, company name and licence status, and creates the folder tree under
 * /sdcard/solver. It then counts the access, stores a changed version, posts a usage report in the
 * background when online, and copies the database file to a backup. RegistroOK holds the
 * registration result and decides whether the till, agenda and maintenance buttons open their
 * screens or ModuloCaducado. The order of setup matters: db must be open before anything reads it,
 * and opciones must be loaded before the flag, version and report steps.
 */
package tpv.caja;

import BD.BaseDatos;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import norreTec.Internet;
import norreTec.Pais;

import configuracion.Opciones;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;

import mantenimientos.PrincipalMantenimiento;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

import registro.Goto10;
import registro.ModuloCaducado;

import tpv.agenda.AgendaPeluActivity;

public class PantallaPrincipal extends Activity{

	private static final String LOGTAG = "PantallaPrincipal";
	/**
	 * Opened in onCreate and shared by every query here, including ObtenerNomEmpresa and
	 * ObtenerPHP.
	 */
	SQLiteDatabase db;
	/**
	 * Replaced in onCreate by BaseDatos.obtenerDatosOpciones; keys read here are pais, version,
	 * direccion, email, telefono, poblacion and accesos.
	 */
	Hashtable<String, String> opciones= new Hashtable<String, String>();
	/**
	 * Filled by cargarpaises; the pais option must match a key exactly, since Hashtable keys are
	 * case-sensitive.
	 */
	Hashtable<String, Pais> paises= new Hashtable<String, Pais>();
	/**
	 * Written to the database whenever the stored version option differs from it.
	 */
	String Version="12.1.1";
	String fechaCaducidad="";
	/**
	 * False sends the till, agenda and maintenance buttons to ModuloCaducado.
	 */
	boolean RegistroOK=false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(LOGTAG,"Inicio de la aplicacion");
        super.onCreate(savedInstanceState);
        

      
        db=BaseDatos.CreaConexionBD(this);
        
        // Must run before the flag lookup below, which reads paises.
        cargarpaises();
             
        
        
		Goto10 regOK = new Goto10(this);
		// Needs the open db; regOK is kept so that ObtenerPHP can reuse it for the report.
		RegistroOK=regOK.ComprobacionInicial(db);
		
		//Recojo las opciones
		opciones=BaseDatos.obtenerDatosOpciones(db);
		        		        
        setContentView(R.layout.menu_principal);
        ImageView bandera = (ImageView)findViewById(R.id.bandera);
        // The flag shows only for a non-empty pais that has an entry in paises, e.g. Francia shows
        // the francia drawable; otherwise it is hidden.
        if(opciones.get("pais").length()>0){
        Pais p=paises.get(opciones.get("pais"));   
	        if(p!=null){
	        bandera.setImageResource(p.getBandera());
	        }
	        else{
	        	bandera.setVisibility(ImageView.GONE);
	        }
        }
        else{
        	bandera.setVisibility(ImageView.GONE);
        }
        
        // Runs before CopiaSeguridad, whose target folder it creates.
        CrearCarpetas();
        
        //Pongo el nombre de la Empresa
        TextView lblNomEmpresa = (TextView)findViewById(R.id.lblNomEmpresa);
        lblNomEmpresa.setText(ObtenerNomEmpresa());
        
    	// Display text only; access is decided by RegistroOK from the earlier check.
    	fechaCaducidad=Goto10.ObtenerFechaCaducidad(db);
    	TextView fcad = (TextView)findViewById(R.id.lblF_Caducidad);
    	if(RegistroOK){
	    	Log.i(LOGTAG,"Comprobacion del registro correcta");
	        fcad.setText(getString(R.string.RegistradoHasta)+" "+fechaCaducidad);
    	}
    	else{
    		Log.i(LOGTAG,"Comprobacion del registro correcta -- Programa Caducado");
    		fcad.setText(getString(R.string.ProgramaCaducado));    		
    	}
 
        //Sumar un +1 al numero de veces que se accede a la aplicacion
        BaseDatos.ActualizarAccesos(db);
        
        //Actualiza la version
        if(!opciones.get("version").equals(Version)){
        	// Runs only when the stored string differs from Version, e.g. 12.1.0 stored against
        	// 12.1.1.
        	BaseDatos.ActualizarVersion(db,Version);
        }        
        

        
        //Si tengo internet envio los datos a la pagina WEB
        if(Internet.isOnline(this)){
           	// ObtenerPHP runs its database queries on the UI thread; only the HTTP post runs in
           	// the background task.
           	String urlPHP=ObtenerPHP(regOK);
			new InformeWeb().execute(urlPHP);
        }

        //Siempre hago una copia de seguridad de la base de datos.
        CopiaSeguridad();
        
        
        //Pongo el nombre de la aplicacion y la version
        PackageManager manager = this.getPackageManager();
        PackageInfo info;
		try {
			// The title uses the installed package's versionName, which is separate from the
			// Version field kept in the database.
			info = manager.getPackageInfo(
					this.getPackageName(), 0);
			this.setTitle(this.getResources().getString(R.string.app_name)+" - "+info.versionName);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
             }
    
    /**
     * Each key is the exact text expected in the pais option, such as RepDominicana with no space
     * and Rep Checa with one.
     */
    private void cargarpaises(){
    	paises.put("España" , new Pais("España",R.drawable.spain));
    	paises.put("Andorra" , new Pais("Andorra",R.drawable.andorra));
    	paises.put("Argentina" , new Pais("Argentina",R.drawable.argentina));
    	paises.put("Brasil" , new Pais("Brasil",R.drawable.brasil));
    	paises.put("Francia" , new Pais("Francia",R.drawable.francia));
    	paises.put("Italia" , new Pais("Italia",R.drawable.italia));
    	paises.put("Portugal" , new Pais("Portugal",R.drawable.portugal));
    	paises.put("Usa" , new Pais("Usa",R.drawable.usa));
    	paises.put("Uruguay" , new Pais("Uruguay",R.drawable.uruguay));
    	paises.put("Paraguay" , new Pais("Paraguay",R.drawable.paraguay));
    	paises.put("Colombia" , new Pais("Colombia",R.drawable.colombia));
    	paises.put("Venezuela" , new Pais("Venezuela",R.drawable.venezuela));
    	paises.put("Mexico" , new Pais("Mexico",R.drawable.mexico));
    	paises.put("Peru" , new Pais("Peru",R.drawable.peru));
    	paises.put("Guatemala" , new Pais("Guatemala",R.drawable.guatemala));
    	paises.put("Honduras" , new Pais("Honduras",R.drawable.honduras));
    	paises.put("Bolivia" , new Pais("Bolivia",R.drawable.bolivia));
    	paises.put("Ecuador" , new Pais("Ecuador",R.drawable.ecuador));
    	paises.put("Rep Checa" , new Pais("Rep Checa",R.drawable.checa));
      	paises.put("Chile" , new Pais("Chile",R.drawable.chile));
    	paises.put("CostaRica" , new Pais("CostaRica",R.drawable.costarica));
    	paises.put("PuertoRico" , new Pais("PuertoRico",R.drawable.puertorico));
    	paises.put("Cuba" , new Pais("Cuba",R.drawable.cuba));
    	paises.put("RepDominicana" , new Pais("RepDominicana",R.drawable.dominicana));
    	paises.put("Panama" , new Pais("Panama",R.drawable.panama));
    }
 

    
    /**
     * File.mkdir creates only the last directory of a path, so each parent block must stay ahead
     * of its children. Existing folders are left as they are, and a failed mkdir is ignored.
     */
    private void CrearCarpetas(){
    	File carpetaRaiz = new File ("/sdcard/solver/");
    	if (!carpetaRaiz.exists())
    	{
    		carpetaRaiz.mkdir();
    	}
    	
    	File carpetaImagenes = new File ("/sdcard/solver/imagenes/");
    	if (!carpetaImagenes.exists())
    	{
    		carpetaImagenes.mkdir();
    	}
    	
    	File carpetaClientes = new File ("/sdcard/solver/imagenes/clientes/");
    	if (!carpetaClientes.exists())
    	{
    		carpetaClientes.mkdir();
    	}
    	File carpetaEmpleados = new File ("/sdcard/solver/imagenes/empleados/");
    	if (!carpetaEmpleados.exists())
    	{
    		carpetaEmpleados.mkdir();
    	}
    	File carpetaLogoEmpresa = new File ("/sdcard/solver/imagenes/logo_empresa/");
    	if (!carpetaLogoEmpresa.exists())
    	{
    		carpetaLogoEmpresa.mkdir();
    	}
    	
    	File carpetaCopiaSeguridad = new File ("/sdcard/solver/imagenes/c_seguridad/");
    	if (!carpetaCopiaSeguridad.exists())
    	{
    		carpetaCopiaSeguridad.mkdir();
    	}
    	
    	    	
    }
    
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Reads Nombre from the first row of opciones, or returns an empty string when the table has
	 * no rows; the cursor is closed before returning.
	 */
	private CharSequence ObtenerNomEmpresa() {
		CharSequence resultado = "";
		    	String Consulta="select Nombre from opciones";
		    	Cursor c = db.rawQuery(Consulta, null);
		
				if (c.moveToFirst()) {
		              resultado = c.getString(c.getColumnIndex("Nombre"));
				}
				c.close();	
		    return resultado;
	}

	public void Cerrar(View button) {
		super.finish();
	}

	
	/**
	 * AbreAgenda and AbrirMantenimiento use the same gate: a registered installation opens the
	 * target screen, otherwise ModuloCaducado opens.
	 */
	public void AbrirCaja(View b){
	
		if(RegistroOK==true){
		Intent intent = new Intent(this, CajaActivity.class);
		startActivity(intent);
		}
		else{
		Intent intent = new Intent(this, ModuloCaducado.class);
		startActivity(intent);
		}
	}
	
	public void AbreAgenda(View b){
		
		if(RegistroOK==true){
		Intent intent = new Intent(this, AgendaPeluActivity.class);
		startActivity(intent);
		}
		else{
		Intent intent = new Intent(this, ModuloCaducado.class);
		startActivity(intent);
		}
	}
	
	/**
	 * Opens without checking RegistroOK, as does AbrirOpciones.
	 */
	public void AbrirListados(View b){
		Intent intent = new Intent(this, Listados.class);
		startActivity(intent);
	}
	
	public void AbrirMantenimiento(View b){
		
		if(RegistroOK==true){
		Intent intent = new Intent(this, PrincipalMantenimiento.class);
		startActivity(intent);
		}
		else{
		Intent intent = new Intent(this, ModuloCaducado.class);
		startActivity(intent);
		}
	}
	
	public void AbrirOpciones(View b){
		Intent intent = new Intent(this, Opciones.class);
		startActivity(intent);
	}
		
	
	/**
	 * Builds a fixed endpoint plus a query string of device, licence, company and usage values.
	 * Free text goes through the one-argument URLEncoder.encode, which uses the platform default
	 * charset. Counts are appended as they are, and dates are formatted as four-digit year,
	 * two-digit month and two-digit day.
	 */
	private String ObtenerPHP(Goto10 regOK){
		//Obtengo MAC y convierto a decimal
		String macDecimal;
		
		Calendar cal = Calendar.getInstance();
		
		
		//Obtengo el numero de version
		String versionName="";
		try {
			// If the lookup fails, versionName stays empty and is still sent.
			versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String proc="ANDROID";
		String nomEmpresa=(String) ObtenerNomEmpresa();
		String direccion = opciones.get("direccion");
		String email = opciones.get("email");
		String telefono = opciones.get("telefono");
		String poblacion = opciones.get("poblacion");
		String accesos = opciones.get("accesos");
		
		// Both disco fields take the first 12 characters of this decimal string; a shorter string
		// makes substring throw StringIndexOutOfBoundsException.
		macDecimal=regOK.convertirDecimal(regOK.obtenerMac());	
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String php="http://www.informes-tpv.example/informes_php/peluqueria.php?";
		String datosphp="disco_padre1="+macDecimal.substring(0, 12)+"&disco_hijo1="+macDecimal.substring(0, 12)+
		"&procesador1="+proc+"&programa1=PELUQUERIA"+
		"&fecha_caducidad_licencia1="+dateFormat.format(regOK.obtenerFechaCaducidad(db).getTime())+"&fecha_ultimo_acceso1="+dateFormat.format(cal.getTime())+
		"&tipo_programa1=1"+
		"&nombre1="+URLEncoder.encode(nomEmpresa)+"&direccion1="+URLEncoder.encode(direccion)+"&email1="+URLEncoder.encode(email)+"&telefono1="+URLEncoder.encode(telefono)+
		"&num_registro_ventas1="+BaseDatos.ObtenerNumDetalles(db)+"&num_facturas1="+BaseDatos.ObtenerNumFacturas(db)+"&num_accesos1="+accesos+"&num_clientes1="+BaseDatos.ObtenerNumClientes(db)+
		"&poblacion1="+URLEncoder.encode(poblacion)+
		"&fecha_instalacion1="+dateFormat.format(regOK.obtenerFechaInicio(db).getTime())+"&fecha_caducidad_demo1="+dateFormat.format(regOK.obtenerFechaCaducidad(db).getTime())+"&version1="+URLEncoder.encode(versionName)+"&empececomo1=0"+
		"&pais1="+URLEncoder.encode("España")+"&so1=Android"+"&pila1=0&mensaje="+URLEncoder.encode("Esto es una prueba");
			
		return php+datosphp;
	}
	
	/**
	 * Transfers s.length() bytes from position 0. FileOutputStream truncates an existing target,
	 * so an older copy is overwritten. Both channels close through try-with-resources, and any
	 * exception is printed to standard output rather than passed on.
	 */
	public   void copyFile(File s, File t) {
        try(FileChannel in = (new FileInputStream(s)).getChannel();
	           FileChannel out = (new FileOutputStream(t)).getChannel()){
	           in.transferTo(0,s.length(),  out );
        }
        catch( Exception e){
          System.out.println(e);
        }
    }
	

	/**
	 * Takes the full URL from ObtenerPHP as its single argument; the response is only logged, and
	 * because onPostExecute is not overridden, nothing reaches the activity.
	 */
	private class InformeWeb extends AsyncTask<String, HttpResponse, Object> {
	     @Override
	     protected HttpResponse doInBackground(String... url) {

	    	HttpResponse resultado= EnviaDatos(url);				    	
	    	if(resultado!=null)
	    		Log.i(LOGTAG,"Resultado del envio "+resultado.toString());
	    	else
	    		Log.i(LOGTAG,"El envio ha fallado");
	    	
			return resultado;
	     }

		/**
		 * Posts with no body, so all data travels in the query string of url[0]; every exception
		 * is logged and becomes a null return.
		 */
		private HttpResponse EnviaDatos(String[] url) {
		
	    	HttpResponse response=null;
	    	//Enviamos la informacion
	    		HttpClient httpclient = new DefaultHttpClient();
	    		Log.i(LOGTAG,"Cadena de envio "+url[0]);
	            HttpPost httppost = new HttpPost(url[0]);	       	            
	            
	    	    try { 
	    	    	
		            Log.i(LOGTAG,"Enviando informacion al php");
	    	    	response = httpclient.execute(httppost);	    	    		    	 
	    	    	
	    	    } catch (ClientProtocolException e) {
	    	    	Log.i(LOGTAG,"Error en envio de informacion");
	    	    	
	    	    } catch (IOException e) {
	    	    	Log.i(LOGTAG,"Error en envio de informacion");
	    	    	
	    	    }catch (Exception e) {
	    	    	Log.i(LOGTAG,"Error en envio de informacion");
	    	    	
	    	    }
	    	    
			return response;
	    	    	     		
		}
		
			     
	 }
	
	/**
	 * The file name uses the day of the month, e.g. peluqueria_7.db on the 7th, so there are at
	 * most 31 copies and each is overwritten on the same day of a later month. Nothing is copied
	 * when the source file is absent.
	 */
	public void CopiaSeguridad(){
		 Calendar calendario = Calendar.getInstance();	
		 String nombre="peluqueria_"+String.valueOf(calendario.get(Calendar.DAY_OF_MONTH))+".db";
		File origen = new File(Environment.getDataDirectory() + "/data/tpv.caja/databases/peluqueria.db");
		if(origen.exists()){
		  File   destino = new File("/sdcard/solver/imagenes/c_seguridad/"+nombre);
			        copyFile(origen, destino);
			}

	}

}
