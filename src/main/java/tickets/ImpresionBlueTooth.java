/*
 * Prints a sales ticket on a BxlService printer, built from the shop settings in opciones, the
 * employee and optional customer, the sale's detail lines and the payment strings. The main
 * constructor does all the work: it connects, prints everything through Impresion and then
 * disconnects. Impresion writes the company header, ticket number and date, the people lines, a
 * 45-character table of details, the tax breakdown beside the totals, and the payment footer.
 * Columns are built by space padding in the string helpers, so every table row is meant to match
 * the dash line's width. A second constructor prints a test page instead.
 */
package tickets;

import android.app.Activity;
import android.content.res.Resources;

import norreTec.Formatos;
import norreTec.LineaDetalle;
import norreTec.Persona;

import com.bixolon.android.library.BxlService;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import tpv.caja.R;

public class ImpresionBlueTooth {
	
	private BxlService impresora = null;
	private Boolean conectado = false;
	private Hashtable<String, String> opciones;
	private long numTicket;
	private Persona EmpleadoActual;
	private Persona ClienteActual;
	private ArrayList<Object> detalles;
	private String entrega;
	private String cambio;
	private String fpago;
	Resources res;
	
	/**
	 * All printing happens inside the constructor, so creating the object prints the ticket; if
	 * the connection fails, nothing is printed and no notice is shown here.
	 */
	public ImpresionBlueTooth(Activity actividad, Hashtable<String, String> opciones, long numTicket, Persona EmpleadoActual,Persona ClienteActual, ArrayList<Object> detalles, String entrega, String cambio, String fpago) {
		this.opciones = opciones;
		this.numTicket = numTicket;
		this.EmpleadoActual = EmpleadoActual;
		this.ClienteActual = ClienteActual;
		this.detalles = detalles;
		this.entrega = entrega;
		this.cambio = cambio;
		this.fpago = fpago;

		res = actividad.getResources();
		
		conectado = Conectar();
		
		if(conectado){
			try {
				Impresion();
			} finally {
				// Runs in finally so the printer connection is closed even when building or
				// printing a line throws.
				impresora.Disconnect();
			}
		}
	}

	/**
	 * Test page for the printer settings screen: connects as the ticket does and prints the text
	 * that the other printer classes print (EscPos.textoPrueba).
	 */
	public ImpresionBlueTooth(Activity actividad) {
		conectado = Conectar();

		if(conectado){
			// Test text from EscPos plus three blank lines; on failure the caller's activity is
			// told through EscPos.avisarFallo.
			impresora.PrintText(EscPos.textoPrueba("Bixolon"),0,0,0);
			impresora.LineFeed(3);
			impresora.Disconnect();
		}else
			EscPos.avisarFallo(actividad);
	}

	/**
	 * A new BxlService is created on each call, and the result is true only when Connect returns
	 * BXL_SUCCESS.
	 */
	private boolean Conectar(){
		impresora = new BxlService();
		
		return impresora.Connect() == BxlService.BXL_SUCCESS;
	}
	
	private void Impresion(){

		 NumberFormat formatNumeros;
		 
		 // The "num_decimales" option must be present and numeric, or Integer.valueOf throws; 2
		 // selects two-decimal money formats, and any other number selects zero decimals.
		 if(Integer.valueOf(opciones.get("num_decimales")) == 2){
			 formatNumeros= Formatos.df_dosdec;
		 }else
			 formatNumeros= Formatos.df_cerodec;
			
		// Settings missing from opciones become empty strings here, so the header lines still
		// print, for example as just "CIF: ".
		DatosEmpresa Emp = new DatosEmpresa();

		//Nombre Empresa
		impresora.PrintText(Emp.getNombre() + "\n",1,0,17);
		imprimirTexto(Emp.getDireccion(), true);
		imprimirTexto(Emp.getPoblacion(), true);
		imprimirTexto("CIF: "+ Emp.getCif(), true);
		imprimirTexto("TLF: "+ Emp.getTelefono(), true);
		
		impresora.LineFeed(1);
		
		//Número y fecha factura y Atendido por documento
		String textoNumeracion = "Factura";
		if(opciones.get("texto_numeracion_ticket") != null)
			textoNumeracion = opciones.get("texto_numeracion_ticket");		
		// The date printed is the moment of printing, not a stored sale date.
		imprimirTexto( textoNumeracion +":"+ numTicket + 
				" " + res.getString(R.string.Fecha) + ": "+ Formatos.df_fecha.format(Calendar.getInstance().getTime()), false);

		// Only the first letter of the surname is printed, and nothing for an empty surname.
		imprimirTexto(res.getString(R.string.Atendido_por) +": "+ EmpleadoActual.getNombre() +" "+ Formatos.inicial(EmpleadoActual.getApellidos()) ,false);

		// Customer lines are printed only when a customer was passed in.
		if(ClienteActual!=null){
			//Nombre cliente
			imprimirTexto(res.getString(R.string.Cliente)+": "+ClienteActual.getNombre()+" "+Formatos.inicial(ClienteActual.getApellidos()),false);
			//CIF cliente
			imprimirTexto("DNI / CIF: " + ClienteActual.getCIF(),false);
						
		}
		
		impresora.LineFeed(1);
		
		//Cabecera de detalles
		imprimirTexto(construirCadenaDetalle(res.getString(R.string.Producto), res.getString(R.string.P_Unit), res.getString(R.string.Total)), false);
		
		imprimirTexto(ConstruirGuiones(), false);
		
		String lineasDetalles = "";
		
		// Every element of detalles must be a LineaDetalle, or the cast throws; quantities are
		// always formatted with zero decimals.
		for(int i=0;i<detalles.size();i++){
			LineaDetalle linea = (LineaDetalle)detalles.get(i);

			lineasDetalles += construirCadenaDetalle(Formatos.df_cerodec.format(linea.getCantidad()) +" "+ linea.getProd().getNombre(), formatNumeros.format(linea.getPrecio_unitario()), formatNumeros.format(linea.getTotal()))+"\n";
		}
		
		//Se quita el último salto de línea
		if (lineasDetalles.length() > 0) lineasDetalles = lineasDetalles.substring(0,lineasDetalles.length()-1); 
		
		// All detail rows go out in one call; with no details this prints a single empty line.
		imprimirTexto(lineasDetalles, false);
		
		//Información impuestos y totales
		
		imprimirTexto(ConstruirGuiones(), false);
		
		// Breakdown lines fill the left column of the total rows: the first three sit beside
		// Total, Entrega and Devolucion, and any further ones get their own rows with an empty
		// right side. With two breakdowns, the Devolucion row starts with 22 spaces.
		ArrayList<String> desgloses = LineaDetalle.DesgloseImpuestos(detalles, opciones.get("nombre_impuesto"), formatNumeros);

		if(desgloses.size() > 0){
			imprimirTexto(construirCadenaDesgloseYTotal(desgloses.get(0),res.getString(R.string.Total)+":"+formatNumeros.format(LineaDetalle.SumaDetalles(detalles))), false);
		}else{
			imprimirTexto(construirCadenaDesgloseYTotal("",res.getString(R.string.Total)+":"+formatNumeros.format(LineaDetalle.SumaDetalles(detalles))), false);
		}
		
		
		if(desgloses.size() > 1){
			imprimirTexto(construirCadenaDesgloseYTotal(desgloses.get(1),res.getString(R.string.Entrega)+":"+entrega), false);
		}else{
			imprimirTexto(construirCadenaDesgloseYTotal("",res.getString(R.string.Entrega)+":"+entrega), false);
		}
		
		
		if(desgloses.size() > 2){
			imprimirTexto(construirCadenaDesgloseYTotal(desgloses.get(2),res.getString(R.string.Devolucion)+":"+ cambio), false);
		}else{
			imprimirTexto(construirCadenaDesgloseYTotal("",res.getString(R.string.Devolucion)+":"+ cambio), false);
		}
		
		if(desgloses.size() > 3){
			for(int y=3;y<desgloses.size();y++){
				imprimirTexto(construirCadenaDesgloseYTotal(desgloses.get(y), ""), false);
			}
		}
		
		
		//Información forma de pago
		
		impresora.LineFeed(1);
		imprimirTexto(res.getString(R.string.Forma_pago)+": " + fpago, true);
		imprimirTexto(res.getString(R.string.Impuestos_Incluidos),true);
		imprimirTexto(res.getString(R.string.Gracias_por_su_visita), true);
		
		
		impresora.LineFeed(2);
	}
	
	private void imprimirTexto(String texto, boolean centrado){
		if(centrado)
			impresora.PrintText( texto + "\n",1,0,0);
		else
			impresora.PrintText( texto + "\n",0,0,0);
	}
	
	/**
	 * Construir la cadena de los detalles
	 */
	private String construirCadenaDetalle(String producto, String precio, String total){
		// Columns are 25 + 10 + 10 = 45 characters, the same width as the dash line. Price and
		// total strings longer than 10 characters are not cut, and they push the line wider.
		//total y precio se rellenan por la izquierda hasta diez caracteres
		while(total.length() < 10){
			total = " " + total;
		}
		while(precio.length() < 10){
			precio = " " + precio;
		}
		// Names up to 25 characters are padded to 25; a 30-character name keeps its first 23
		// characters plus "..", still 25 wide.
		if(producto.length() <= 25){
			while(producto.length() < 25){
				producto = producto + " ";
			}
		}else{
			producto = producto.substring(0, 23);
			producto = producto + "..";
		}
		
		return producto+precio+total;
	}

	/**
	 * Construir la cadena de desglose y el total
	 */
	private String construirCadenaDesgloseYTotal(String desglose, String total){
		//el desglose se rellena por la derecha hasta 22 caracteres
		while(desglose.length() < 22){
			desglose = desglose + " ";
		}
		
		// Each pass adds a space after every colon until the text reaches 23 characters, which
		// right-aligns the amount. For example, "Total:12,50" (11 characters) gets 12 spaces after
		// the colon, so 22 + 23 makes a 45-character row. An empty total has no colon and stays
		// empty.
		while(total.length()<23 && total.contains(":")){
			total = total.replace(":", ": ");
		}
		
		return desglose+total;
	}
	
	
	/**
	 * Construir la linea de guiones
	 */
	private String ConstruirGuiones(){
		String guiones = "";
		
		// The 45 dashes match the 25 + 10 + 10 detail columns.
		while(guiones.length()<45){
			guiones = guiones + "-";
		}
		
		return guiones;
	}
	/**
	 * Non-static so its constructor can read the outer opciones, which must already be set when it
	 * is created.
	 */
	private class DatosEmpresa{
		private String direccion = "";
		private String telefono = "";
		private String poblacion = "";
		private String cif ="";
		private String nombre ="";
		
		public DatosEmpresa(){
			if(opciones.get("direccion") != null)
				direccion = opciones.get("direccion");
			if(opciones.get("telefono") != null)
				telefono = opciones.get("telefono");
			if(opciones.get("poblacion") != null)
				poblacion = opciones.get("poblacion");
			if(opciones.get("cif") != null)
				cif = opciones.get("cif");
			if(opciones.get("nombre") != null)
				nombre = opciones.get("nombre");
		}
		
		public String getDireccion(){
			return this.direccion;
		}
		public String getTelefono(){
			return this.telefono;
		}
		public String getPoblacion(){
			return this.poblacion;
		}
		public String getCif(){
			return this.cif;
		}
		public String getNombre(){
			return this.nombre;
		}
	}
}
