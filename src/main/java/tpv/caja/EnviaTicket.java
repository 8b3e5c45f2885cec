/*
 * Builds a sales receipt in two forms from the same state passed to the constructor: the options
 * table, the detail lines, the customer, the employee, the payment strings and the ticket number.
 * The constructor first builds a GET request URL whose query string carries the company, customer,
 * employee, products, payment, tax breakdown and totals for a remote ticket service, and stores it
 * in html. CrearTicket_A5 later builds an A5 HTML page from nested tables and overwrites html with
 * it. So getHtml returns the URL until CrearTicket_A5 has run, and the document after that.
 */
package tpv.caja;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;

import norreTec.Formatos;
import norreTec.LineaDetalle;
import norreTec.Persona;

import java.io.File;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

public class EnviaTicket {
	/**
	 * Settings read by key: the company fields, num_decimales, nombre_impuesto and
	 * texto_numeracion_ticket; num_decimales must be present and numeric, since Integer.valueOf
	 * throws NumberFormatException on null or non-numeric text.
	 */
	private Hashtable<String, String> opciones = null;
	/**
	 * Declared as Object, but every element is cast to LineaDetalle in both builders, so any other
	 * element type throws ClassCastException.
	 */
	private ArrayList<Object> detalles = null;
	/**
	 * May be null: the URL then sends an empty nomcli and the A5 page leaves the customer cell
	 * empty.
	 */
	private Persona ClienteActual = null;
	/**
	 * Never null-checked; both the URL and the A5 invoice dereference it for the employee name and
	 * initial.
	 */
	private Persona EmpleadoActual = null;
	private String destinatario = null;
	private String html = null;
	/**
	 * The amount handed over, the change and the payment method go only into the URL; each is
	 * passed to URLEncoder.encode and so must be non-null.
	 */
	private String entrega = null;
	private String cambio = null;
	private String fpago =  null;
	private long numTicket = 0;
	
	private String estilo = 
			"<style type=text/css>"+
			"body{font-family:arial}"+
			"#global {"+
				"width:14.8cm; "+
				"height:21cm;"+
				"margin: 0 auto 0 auto; "+
				"background-color: #fff;"+
			"}"+
			"h1{color:black;font-weight:bold;text-align:center}"+
			"h3{font-weight:bold;font-size:15pt;text-align:center}"+
			"thead{font-weight:bold;background-color: rgb(215, 218, 220);font-size:10pt}"+
			"tbody{font-size:9pt}"+
			"</style>";
	
	private String cabHtml =
			"<html>" +
			"<head>" +
			"<title></title>" + 
			estilo +
			"</head>" +
			"<body>"+
			"<div id='global'>";
	private String finalHtml =
			"</div>"+
			"</body>"+
			"</html>";
	
	/**
	 * Snapshot of the company fields in the outer opciones at construction time; a missing key
	 * leaves an empty string, so escapar prints blanks instead of the text "null".
	 */
	private class DatosEmpresa {
		private String direccion = "";
		private String telefono = "";
		private String poblacion = "";
		private String cif = "";
		private String nombre = "";
		private String email = "";
		private String web = "";
		
		public DatosEmpresa() {
			if (opciones.get("direccion") != null) direccion = opciones.get("direccion");
			if (opciones.get("telefono") != null) telefono = opciones.get("telefono");
			if (opciones.get("poblacion") != null) poblacion = opciones.get("poblacion");
			if (opciones.get("cif") != null) cif = opciones.get("cif");
			if (opciones.get("nombre") != null) nombre = opciones.get("nombre");	
			if (opciones.get("email") != null) email = opciones.get("email");
			if (opciones.get("web") != null) web = opciones.get("web");
		}

		public String getDireccion() {
			return direccion;
		}

		public String getTelefono() {
			return telefono;
		}

		public String getPoblacion() {
			return poblacion;
		}

		public String getCif() {
			return cif;
		}

		public String getNombre() {
			return nombre;
		}

		public String getEmail() {
			return email;
		}
		
		public String getWeb() {
			return web;
		}
	}
	
	
	/**
	 * Assigned in the constructor after the URL is built; only CrearTicket_A5 uses it, for the
	 * localized column and total labels.
	 */
	Resources res;
	/**
	 * An empty string means no logo; CrearTicket_A5 adds the image only when the length is
	 * non-zero.
	 */
	private String rutaLogoEmpresa = "";
	
	
	public EnviaTicket(Activity actividad, String destinatario, Hashtable<String, String> opciones, ArrayList<Object> detalles, Persona ClienteActual, Persona EmpleadoActual, String entrega, String cambio, String fpago, long numTicket) {
		this.destinatario = destinatario;
		this.opciones = opciones;
	    this.detalles = detalles;
	    this.ClienteActual = ClienteActual;
	    this.EmpleadoActual = EmpleadoActual;
	    this.entrega = entrega;
	    this.cambio = cambio;
	    this.fpago = fpago;
	    this.numTicket = numTicket;
	    
	    // Runs before res is assigned, which works because the URL builder uses no resources.
	    html = ObtenerPHP();
	    
	    res = actividad.getResources();
	    // The logo's existence is checked once here, so a file created after construction is not
	    // shown by this instance.
	    rutaLogoEmpresa = Environment.getExternalStorageDirectory() +"/solver/imagenes/logo_empresa/logo.jpg";
		File imagen = new File(rutaLogoEmpresa);
		if (!imagen.exists()) rutaLogoEmpresa = "";
	}
	
	/**
	 * Returns the service URL until CrearTicket_A5 runs, and the HTML document afterwards.
	 */
	public String getHtml() {
		return html;
	}
	
	/* Construye la URL del servicio de tickets con los datos de la venta como parámetros */
	private String ObtenerPHP() {
		// Missing company keys become empty strings before encoding; email and web are not sent in
		// the URL at all.
		String direccion = opciones.get("direccion");
		String telefono = opciones.get("telefono");
		String poblacion = opciones.get("poblacion");
		String cif = opciones.get("cif");	
		String nombre = opciones.get("nombre");	
		String listaProductos = ObtenerListaProductos();
		if (direccion == null) direccion = "";
		if (telefono == null) telefono = "";
		if (poblacion == null) poblacion = "";
		if (nombre == null) nombre = "";
		if (cif == null) cif = "";
		
		// Label for the ticket number, defaulting to "Factura" unless the option overrides it.
		String textoNumeracion = "Factura";
		if (opciones.get("texto_numeracion_ticket") != null)
			textoNumeracion = opciones.get("texto_numeracion_ticket");
		
		// Only exactly 2 selects the two-decimal format; any other value, such as 0 or 3, uses the
		// zero-decimal format.
		int numDecimales = Integer.valueOf(opciones.get("num_decimales"));
		NumberFormat formatNumeros;
		if (numDecimales == 2)
			formatNumeros = Formatos.df_dosdec;
		else
			formatNumeros = Formatos.df_cerodec;
		// The tax breakdown travels as an HTML fragment, built here and then URL-encoded as a
		// single parameter value.
		String tablaImpuestos = "<table border = 0><tbody>";
		ArrayList<String> desgloses = LineaDetalle.DesgloseImpuestos(detalles, opciones.get("nombre_impuesto"), formatNumeros);
		for (int i=0; i<desgloses.size(); i++) 
			tablaImpuestos += "<tr><td>"+desgloses.get(i)+"</td></tr>";
		tablaImpuestos += "</tbody></table>";
		
		// Each value is URL-encoded before it is appended, so a space becomes '+' and an '&' or
		// '=' inside a name cannot split or inject parameters; the total is the exception,
		// formatted with two decimals whatever num_decimales says and appended unencoded.
		String php = "http://www.tickets.example/tickets_php/ticket_android.php?";
		String datosphp =
			"destinatario="+URLEncoder.encode(this.destinatario)+
			"&nomcli="+URLEncoder.encode(ClienteActual != null ? ClienteActual.getNombre()+" "+ClienteActual.getApellidos() : "")+
			"&nomempresa="+URLEncoder.encode(nombre)+
			"&direccion="+URLEncoder.encode(direccion)+
			"&poblacion="+URLEncoder.encode(poblacion)+
			"&cif="+URLEncoder.encode(cif)+
			"&telefono="+URLEncoder.encode(telefono)+
			"&empleado="+URLEncoder.encode(EmpleadoActual.getNombre()+" "+Formatos.inicial(EmpleadoActual.getApellidos()))+			
			"&productos="+URLEncoder.encode(listaProductos)+
			"&entrega="+URLEncoder.encode(this.entrega)+
			"&cambio="+URLEncoder.encode(this.cambio)+
			"&formapago="+URLEncoder.encode(this.fpago)+
			"&total="+ Formatos.df_dosdec.format(LineaDetalle.SumaDetalles(detalles))+
			"&tablaDesgloses="+URLEncoder.encode(tablaImpuestos)+
			"&texto_num_ticket="+URLEncoder.encode(textoNumeracion)+
			"&num_ticket="+URLEncoder.encode(String.valueOf(numTicket))+
			"&fecha="+URLEncoder.encode(Formatos.df_fecha.format(Calendar.getInstance().getTime()));
		// The date parameter is the clock at construction time, not when the request is sent.
		return (php + datosphp);	
	}	
	 
	/**
	 * Serializes the lines as "quantity#name#total|" with a trailing pipe per line, quantity with
	 * zero decimals and total with two; for example, 2 units of Café gives "2#Café#" plus the
	 * formatted total and "|". An empty list gives "".
	 */
	private String ObtenerListaProductos() {
		String resultado = "";
		for (int i=0; i<detalles.size(); i++) {
			LineaDetalle linea = (LineaDetalle) detalles.get(i);
		    resultado += Formatos.df_cerodec.format(linea.getCantidad())+"#"+linea.getProd().getNombre()+"#"+Formatos.df_dosdec.format(linea.getTotal()) + "|" ;
		}
		return resultado;
	}

	/**
	 * String.valueOf turns null into the text "null" before htmlEncode escapes characters such as
	 * <, >, & and quotes, so a null customer field prints as "null".
	 */
	private static String escapar(Object valor) {
		return TextUtils.htmlEncode(String.valueOf(valor));
	}
		
	/**
	 * Builds the company, customer, invoice, detail, tax and totals tables separately, then places
	 * them in one layout table. It relies on res having been set by the constructor, and it stores
	 * the page in html so that getHtml returns it.
	 */
	public String CrearTicket_A5() {
		int numDecimales = Integer.valueOf(opciones.get("num_decimales"));
		NumberFormat formatNumeros;
		if (numDecimales == 2)
			formatNumeros = Formatos.df_dosdec;
		else
			formatNumeros = Formatos.df_cerodec;
		
		/* Datos de la empresa */
		DatosEmpresa Emp = new DatosEmpresa();
		
		// Every company value is escaped before it is inserted; the fixed labels CIF, TLF, Email
		// and Web stay literal.
		String tablaDatosEmpresa = 
			"<table border='0' cellspacing='0' style='border-collapse: collapse' bordercolor='#111111' width='100%' bgcolor='#D0D7D7'>"+
			"    <tr>"+
			"        <td colspan='2' align=center><h1>"+escapar(Emp.getNombre())+"</h1></td>"+
			"    </tr>"+
			"    <tr>"+
			"        <td colspan='2'>"+escapar(Emp.getDireccion())+"</td>"+
			"    </tr>"+
			"    <tr>"+
			"        <td colspan='2'>"+escapar(Emp.getPoblacion())+"</td>"+
			"    </tr>"+
			"    <tr>"+
			"        <td>CIF: "+escapar(Emp.getCif())+"</td>"+
			"        <td >TLF: "+escapar(Emp.getTelefono())+"</td>"+
			"    </tr>"+
			"    <tr>"+
			"        <td colspan='2'>Email: "+escapar(Emp.getEmail())+"</td>"+
			"    </tr>"+
			"    <tr>"+
			"        <td colspan='2'>Web: "+escapar(Emp.getWeb())+"</td>"+
			"    </tr>"+
			"</table>";
		
		
		/* Datos cliente */
		String tablaDatosCliente = "";
		
		// Without a customer this stays empty, which leaves the left cell of the second layout row
		// blank.
		if (ClienteActual != null) {
			tablaDatosCliente +=
					"<table border='1' cellspacing='0' style='border-collapse: collapse' bordercolor='#D0D7D7' width='100%'>" +
					"    <tr>" +
					"        <td colspan='2' style='font-weight:bold;' align=center>Datos del Cliente</td>" +
					"    </tr>" +
					"    <tr>" +
					"        <td bgcolor='#D0D7D7' colspan='2'>" + escapar(ClienteActual.getNombre() + " " + ClienteActual.getApellidos()) + "</td>" +
					"    </tr>" +
					"    <tr>" +
					"        <td bgcolor='#D0D7D7' colspan='2'>" + escapar(ClienteActual.getDireccion()) + "</td>" +
					"    </tr>" +
					"    <tr>" +
					"        <td bgcolor='#D0D7D7' colspan='2'>" + escapar(ClienteActual.getPoblacion()) + "</td>" +
					"    </tr>" +
					"    <tr>" +
					"        <td bgcolor='#D0D7D7' >CIF: " + escapar(ClienteActual.getCIF()) + "</td>" +
					"        <td bgcolor='#D0D7D7' >TLF: " + escapar(ClienteActual.getTelefono()) + "</td>" +
					"    </tr>" +
					"    <tr>" +
					"        <td bgcolor='#D0D7D7' colspan='2'>Email: " + escapar(ClienteActual.getEmail()) + "</td>" +
					"    </tr>" +
					"    <tr>" +
					"        <td colspan='2'></td>" +
					"    </tr>" +
					"</table>";
		}		
		
		
		/*Datos factura */		
		String textoNumeracion = "Factura";
		// Same default-and-override rule as in the URL, so both forms show the same numbering
		// label.
		if (opciones.get("texto_numeracion_ticket") != null)
			textoNumeracion = opciones.get("texto_numeracion_ticket");
		// The date is taken when this method runs, so it can differ from the date sent in the URL
		// if the invoice is built later. The resource labels are inserted without escaping.
		String tablaDatosFactura =
				"<table align='left' style='width: 100%; font-face: arial'>" +
				"    <tr>" +
				"        <td bgcolor='#B7C5C6' align=center>"+res.getString(R.string.Atendido_por)+"</td>" +
				"        <td bgcolor='#B7C5C6' align=center>"+res.getString(R.string.Fecha)+"</td>" +
				"        <td bgcolor='#B7C5C6' align=center>"+escapar(textoNumeracion)+"</td>" +
				"    </tr>    <tr>" +
				"        <td align=center>"+escapar(EmpleadoActual.getNombre()+" "+Formatos.inicial(EmpleadoActual.getApellidos()))+"</td>" +
				"        <td align=center>"+Formatos.df_fecha.format(Calendar.getInstance().getTime())+"</td>" +
				"        <td align=center>"+String.valueOf(numTicket)+"</td>" +
				"    </tr>" +
				"</table>";
			
		
		
		/*Datos detalles */
				String tablaDetalles =
					"<table border='1' cellspacing='0' style='border-collapse: collapse' bordercolor='#B7C5C6' width='100%'>" +
					"    <tr>" +
					"        <td bgcolor='#B7C5C6' style='width: 50%;'>"+res.getString(R.string.Descripcion)+"</td>" +
					"        <td bgcolor='#B7C5C6' style='width: 10%;' align=center>"+res.getString(R.string.Cantidad)+"</td>" +
					"        <td bgcolor='#B7C5C6' style='width: 10%;' align=center>"+res.getString(R.string.Precio)+"</td>" +
					"        <td bgcolor='#B7C5C6' style='width: 10%;' align=center>"+res.getString(R.string.Impuesto)+"</td>" +
					"        <td bgcolor='#B7C5C6' style='width: 10%;' align=center>"+res.getString(R.string.DCTO)+"</td>" +
					"        <td bgcolor='#B7C5C6' style='width: 10%;' align=center>"+res.getString(R.string.Total)+"</td>" +
					"    </tr>";
				// One row per line: quantity always with zero decimals, while unit price, tax,
				// discount and total follow the num_decimales format.
				for (int i=0; i<detalles.size(); i++) {
					LineaDetalle linea = (LineaDetalle)detalles.get(i);
					tablaDetalles += 
							"<tr>" +
							"<td style='width: 50%;'>"+escapar(linea.getProd().getNombre())+"</td>"+   
							"<td style='width: 10%;' align=center>"+Formatos.df_cerodec.format(linea.getCantidad())+"</td>" +  
							"<td style='width: 10%;' align=center>"+formatNumeros.format(linea.getPrecio_unitario())+"</td>" +
							"<td style='width: 10%;' align=center>"+formatNumeros.format(linea.getVal_impuesto())+"</td>" +
							"<td style='width: 10%;' align=center>"+formatNumeros.format(linea.getDescuento())+"</td>" +
							"<td style='width: 10%;' align=center>"+formatNumeros.format(linea.getTotal())+"</td>" +
							"</tr>";
				}
				tablaDetalles += "</table>";
				// The breakdown strings from DesgloseImpuestos are inserted unescaped, exactly as
				// in the URL version.
				String tablaImpuestos = "<table border = 0><tbody>";
				ArrayList<String> desgloses = LineaDetalle.DesgloseImpuestos(detalles, opciones.get("nombre_impuesto"), formatNumeros);
				for (int i=0; i<desgloses.size(); i++) 
					tablaImpuestos += "<tr><td>"+desgloses.get(i)+"</td></tr>";
				tablaImpuestos += "</tbody></table>";
				
				
			 		 
					
		/* Datos totales */
				Float totalBruto = Float.valueOf(LineaDetalle.SumaDetalles(detalles)+LineaDetalle.SumaDescuentos(detalles)-LineaDetalle.SumaImpuestos(detalles)-LineaDetalle.SumaRecargos(detalles));
				// Net is the line sum minus taxes; for example, a sum of 121 with 21 in taxes
				// shows 100, while discounts and taxes are listed as separate rows.
				Float totalNeto = LineaDetalle.SumaDetalles(detalles)-LineaDetalle.SumaImpuestos(detalles);
				Float totalImpuesto = LineaDetalle.SumaImpuestos(detalles);
				Float totalDescuentos = LineaDetalle.SumaDescuentos(detalles);
				Float totalRecargos = LineaDetalle.SumaRecargos(detalles);
		
				String tablaTotales =				
						"<table align='left' style='width: 100%;'>" +
						"    <tr>" +
						"        <td>"+res.getString(R.string.Total_neto)+":</td>" +
						"        <td>"+formatNumeros.format(totalNeto)+"</td>" +
						"    </tr>" +
						"    <tr>" +
						"        <td>"+res.getString(R.string.Total_descuentos)+":</td>" +
						"        <td>"+formatNumeros.format(totalDescuentos)+"</td>" +
						"    </tr>" +
						"    <tr>" +
						"        <td>"+res.getString(R.string.Total_impuestos)+":</td>" +
						"        <td>"+formatNumeros.format(totalImpuesto)+"</td>" +
						"    </tr>" +
						"</table>";
				
			
		
		
				
/*PREPARO EL BODY*/		
			String htmlImagen = "";
			if (rutaLogoEmpresa.length() != 0) {
				htmlImagen = "<p align='center'><img src='file://"+rutaLogoEmpresa+"' width='150' height='150'>";
			}
			
		// The layout has two columns: logo and company details first, then customer and invoice
		// data. The detail, tax and spacer rows follow, and the last row holds the totals table
		// beside a boxed grand total.
		String body= 
		"<table border='0' cellspacing='0' style='border-collapse: collapse' bordercolor='#111111' width='100%' height='492'>"+
		"\t<tr>"+
		"\t\t<td width='40%' height='133'>"+htmlImagen+"</td>"+
		"\t\t<td width='60%' height='133'>"+tablaDatosEmpresa+"</td>"+
		"\t</tr>"+
		"\t<tr>"+
		"\t\t<td width='40%' height='111'>"+tablaDatosCliente+"</td>"+
		"\t\t<td width='60%' height='111'>"+tablaDatosFactura+"</td>"+
		"\t</tr>"+
		"\t<tr>"+
		"\t\t<td width='100%' colspan='2' height='45'>"+tablaDetalles+"</td>"+
		"\t</tr>"+
		"\t<tr>"+
		"\t\t<td width='100%' height='19' colspan='2'>"+tablaImpuestos+"</td>"+
		"\t</tr>"+
		"\t<tr>"+		
		"\t\t<td width='50%' height='16'></td>"+
		"\t    <td width='50%' height='16'></td>"+
		"\t</tr>"+
		"\t<tr>"+
		"\t\t<td width='50%' height='19'>"+tablaTotales+"</td>"+
		"\t\t<td width='50%' height='19'>"+		
		"\t\t\t<table border='1' cellspacing='0' style='border-collapse: collapse' bordercolor='#B7C5C6' width='100%'>"+
		"\t\t\t\t<tr>"+
		"\t\t\t\t\t<td width='40%' align=center><h1>"+res.getString(R.string.Total)+":</h1></td>"+
		"\t\t\t\t\t<td width='60%' bgcolor='#B7C5C6' align=center><h1>"+formatNumeros.format(LineaDetalle.SumaDetalles(detalles))+"</h1></td>"+
		"\t\t\t\t</tr>"+
		"\t\t    </table>"+
		"\t    </td>"+
		"\t</tr>"+
		"</table>";
		
		// This local style, not the field of the same name, is placed in the page head.
		String estilo =
				"<style type=text/css>"+
				"table.datosEmpresa{"+
				    "border-width: 1px;"+
				    "border-spacing: 0px;"+
				    "border-style: solid;"+
				    "border-color: black;"+
				    "border-collapse: separate;"+ 
				    "background-color: white;"+
				"}"+
				"</style>";
		// Overwrites the URL stored by the constructor, so later getHtml calls return this
		// document.
		html = 		"<html><head><title></title>"+estilo +		"</head><body>"+body +		"</body></html>";
		return html;		
	}
	
}
