/*
 * Builds and checks a per-device registration record kept in the first row of the registro table,
 * tying it to the Wi-Fi MAC address and to a date window. ComprobacionInicial is the entry point:
 * on an empty table it writes a demo row through crearDemo and returns true, otherwise
 * registroValido requires both the MAC check and the date check to pass. The MAC is reduced by
 * convertirDecimal to a digit string whose four 3-digit groups, tripled and cut to three digits,
 * must lead columns 1 to 4. The last two characters of column 0 and the last character of columns
 * 1 to 4 carry the expiry date, and column 5 carries the start date.
 */
package registro;

import BD.BaseDatos;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Goto10 extends Activity {
	
	
	/**
	 * Context used only to reach the Wi-Fi system service in obtenerMac; Goto10 is created with
	 * new rather than started as an activity, so this field supplies the context for that lookup.
	 */
	Context actividad;
	
	public Goto10(Context contexto) {
		this.actividad = contexto;
	}	
	
	/**
	 * Takes the last two characters of column 0 as the day, the last character of columns 1 and 2
	 * as the month and of columns 3 and 4 as the year, and returns the fixed default when there is
	 * no row. Example: columns "0115", "4560", "1232", "7892", "3455" give "15/02/2025".
	 */
	public static String ObtenerFechaCaducidad(SQLiteDatabase db){
		String caducidad = "01/01/2011";	
		String dia = "";
		String mes1 = "";
		String mes2 = "";
		String anyo1 = "";
		String anyo2 = "";
		
		String Consulta = "select * from registro";
		Cursor c = db.rawQuery(Consulta, null);

		if (c.moveToFirst()==true) {
			
			String caja1 = c.getString(0);
			String caja2 = c.getString(1);
			String caja3 = c.getString(2);
			String caja4 = c.getString(3);
			String caja5 = c.getString(4);
			
			dia = caja1.substring(caja1.length() - 2, caja1.length());
			mes1 = caja2.substring(caja2.length() - 1, caja2.length());
			mes2 = caja3.substring(caja3.length() - 1, caja3.length());
			String mes = mes1+mes2;
			anyo1 = caja4.substring(caja4.length() - 1, caja4.length());
			anyo2 = caja5.substring(caja5.length() - 1, caja5.length());
			String anyo = anyo1+anyo2;
			
			caducidad = dia+"/"+mes+"/"+"20"+anyo;
		}
		c.close();

		return caducidad;
	}
	
	
	/**
	 * Any exception while reading the address, and a null address, both leave the fixed default
	 * string as the result, so callers never get null.
	 */
	public String obtenerMac(){
		String resultado = "E0:B9:A5:8B:40:56";

		try {
			WifiManager wm = (WifiManager) actividad.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wi = wm.getConnectionInfo();
			if(wi.getMacAddress()!= null){
				resultado = wi.getMacAddress();
			}

		}catch (Exception e){
			
		}
		
		return resultado;
	}
	
	
	/**
	 * Parses each colon-separated hex group as an int, concatenates the decimal values and pads
	 * with '1' up to 12 characters; longer results are kept whole. Example: "0A:1B:02:FF:10:03"
	 * gives 10, 27, 2, 255, 16, 3 = "10272255163" (11 chars), padded to "102722551631". A non-hex
	 * group throws NumberFormatException.
	 */
	public String convertirDecimal(String cadHexa){
		String resultado = "";
		String[] cad_aux = cadHexa.split(":");

		for (int i=0;i<cad_aux.length;i++){
			resultado += String.valueOf(Integer.parseInt(cad_aux[i],16)); 
		}

		if (resultado.length()<12){
			do{
				resultado += "1";
			}while(resultado.length()<12);

		}

		return resultado;
	}
	
	
	/**
	 * The demo path returns true without checking the row it has just written; the cursor is
	 * closed in both branches.
	 */
	public  boolean ComprobacionInicial(SQLiteDatabase db){
		boolean resultado = false;	
		String Consulta = "select * from registro";
		Cursor c = db.rawQuery(Consulta, null);
		
		if (c.moveToFirst()==false){
			crearDemo(db);
			c.close();
			resultado = true;
		} else {
			resultado = registroValido(c);
			c.close();
		}
		
		return resultado;
		
	}
	
	
	/**
	 * Each 3-digit group of the decimal MAC is tripled, and a four-digit product loses its leading
	 * digit: 102*3 = 306 stays, 551*3 = 1653 becomes 653. Groups below 34 triple to fewer than
	 * three digits and are compared unpadded. Columns 1 to 4 are compared without their last
	 * character, which holds a date digit.
	 */
	private boolean validarMac(String caja2, String caja3, String caja4, String caja5){

		String macDecimal = convertirDecimal(obtenerMac());
		
		boolean resultado = false;
		String valor1 = String.valueOf(Integer.parseInt(macDecimal.substring(0,3)) * 3);
		if (valor1.length()==4) valor1 = valor1.substring(1, 4);

		String valor2 = String.valueOf(Integer.parseInt(macDecimal.substring(3,6)) * 3);
		if (valor2.length()==4) valor2 = valor2.substring(1, 4);

		String valor3 = String.valueOf(Integer.parseInt(macDecimal.substring(6,9)) * 3);
		if (valor3.length()==4) valor3 = valor3.substring(1, 4);

		String valor4 = String.valueOf(Integer.parseInt(macDecimal.substring(9,12)) * 3);
		if (valor4.length()==4) valor4 = valor4.substring(1, 4);
		
		// Each column must be non-empty; an empty value throws StringIndexOutOfBoundsException
		// here.
		String macCaja2 = caja2.substring(0, caja2.length() - 1);
		String macCaja3 = caja3.substring(0, caja3.length() - 1);
		String macCaja4 = caja4.substring(0, caja4.length() - 1);
		String macCaja5 = caja5.substring(0, caja5.length() - 1);

		if (macCaja2.equals(valor1) && macCaja3.equals(valor2) && macCaja4.equals(valor3) && macCaja5.equals(valor4))
			resultado = true;
		
		return resultado;
	}
	
	
	/**
	 * Returns the current date and time when the table is empty.
	 */
	public Calendar obtenerFechaCaducidad(SQLiteDatabase db){
		Calendar cal = GregorianCalendar.getInstance();
		String Consulta = "select * from registro";
		Cursor c = db.rawQuery(Consulta, null);
		
		if (c.moveToFirst()==true){
			cal = obtenerFechaCaducidad(c);
		}
		
		return cal;
	}
	
	
	/**
	 * Reads the same characters as ObtenerFechaCaducidad; the time of day stays at the moment of
	 * the call, and the month is lowered by one because Calendar months start at zero. The cursor
	 * must already be on a row.
	 */
	private Calendar obtenerFechaCaducidad(Cursor c){
		String caja1 = c.getString(0);
		String caja2 = c.getString(1);
		String caja3 = c.getString(2);
		String caja4 = c.getString(3);
		String caja5 = c.getString(4);
		
		String dia = caja1.substring(caja1.length() - 2, caja1.length());
		String mes2 = caja2.substring(caja2.length() - 1, caja2.length());
		String mes3 = caja3.substring(caja3.length() - 1, caja3.length());
		String mes = mes2+mes3;
		String anyo4 = caja4.substring(caja4.length() - 1, caja4.length());
		String anyo5 = caja5.substring(caja5.length() - 1, caja5.length());
		String anyo = "20" + anyo4+anyo5;

		Calendar fecha = GregorianCalendar.getInstance();
		fecha.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dia));
		fecha.set(Calendar.MONTH, Integer.parseInt(mes) - 1);
		fecha.set(Calendar.YEAR, Integer.parseInt(anyo));

		return fecha;
	}
	
	
	/**
	 * Returns the current date when the table is empty.
	 */
	public Calendar obtenerFechaInicio(SQLiteDatabase db){
		
		String Consulta = "select * from registro";
		Cursor c = db.rawQuery(Consulta, null);
		int idia, imes, ianyo;
		String dia = "";
		String mes = "";
		String anyo = "";
		
		Calendar fecha = GregorianCalendar.getInstance();
		
		if (c.moveToFirst()==true){
			// Column 5 holds three numbers, each followed by "A" and each divided by 13 here.
			// Example: "195A26A325A" splits to 195, 26, 325, giving 15, 2, 25, which is
			// 15/02/2025.
			idia = Integer.parseInt(c.getString(5).split("A")[0]) / 13;
			dia = String.valueOf(idia);
			
			imes = Integer.parseInt(c.getString(5).split("A")[1]) / 13;
			mes = String.valueOf(imes);
			
			ianyo = Integer.parseInt(c.getString(5).split("A")[2]) / 13;
			anyo = String.valueOf(ianyo);
			// A one-digit year gets a leading zero, so 65/13 = 5 becomes 2005.
			if (anyo.length() == 1) anyo = "0" + anyo;
			anyo = "20" + anyo;
				
			fecha.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dia));
			fecha.set(Calendar.MONTH, Integer.parseInt(mes) - 1);
			fecha.set(Calendar.YEAR, Integer.parseInt(anyo));

		}

		return fecha;
	}
	
	
	/**
	 * Same decoding as the public variant, for a cursor already positioned on the row.
	 */
	private Calendar obtenerFechaInicio(Cursor c){
		int idia, imes, ianyo;
		String dia = "";
		String mes = "";
		String anyo = "";
			
		idia = Integer.parseInt(c.getString(5).split("A")[0]) / 13;
		dia = String.valueOf(idia);
			
		imes = Integer.parseInt(c.getString(5).split("A")[1]) / 13;
		mes = String.valueOf(imes);
		
			ianyo = Integer.parseInt(c.getString(5).split("A")[2]) / 13;
			anyo = String.valueOf(ianyo);
			if (anyo.length() == 1) anyo = "0" + anyo;
			anyo = "20" + anyo;
				
		Calendar fecha = GregorianCalendar.getInstance();
		fecha.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dia));
		fecha.set(Calendar.MONTH, Integer.parseInt(mes) - 1);
		fecha.set(Calendar.YEAR, Integer.parseInt(anyo));

		return fecha;
	}

		
	/**
	 * The date window is widened by one day on each side, so the current instant still counts as
	 * inside on the start day and on the expiry day themselves.
	 */
	private boolean registroValido(Cursor c){
		boolean resultado = false;
		
		if (c.moveToFirst()== true){
			
			if (validarMac(c.getString(1).toString(), c.getString(2).toString(), c.getString(3).toString(), c.getString(4).toString())){
				// lanzar la comprobación de la fecha de caducidad.
				Calendar fActual = GregorianCalendar.getInstance();
				Calendar fCad = obtenerFechaCaducidad(c);
				fCad.add(Calendar.DATE, 1);
				
				Calendar fInicio = obtenerFechaInicio(c);
				fInicio.add(Calendar.DATE, -1);

				if ( fActual.before(fCad) && fActual.after(fInicio) ) resultado = true;
				
			}
							
		}
	
		return resultado;
	}
	
	
	/**
	 * Writes a first row valid for 365 days from today in the layout registroValido reads: column
	 * 0 is "01" plus the expiry day, columns 1 to 4 each join a tripled MAC group with one digit
	 * of the expiry month and year, and column 5 holds today's day, month and two-digit year, each
	 * times 13 and followed by "A".
	 */
	private void crearDemo(SQLiteDatabase db){
		
		String Mac = convertirDecimal(obtenerMac());

		Calendar calendario = Calendar.getInstance();
		String dia = String.valueOf(calendario.get(Calendar.DAY_OF_MONTH));
		String mes = String.valueOf(calendario.get(Calendar.MONTH) + 1);
		String anyo = String.valueOf(calendario.get(Calendar.YEAR));

		// Guardar fecha inicio
		String caja6 = String.valueOf(Integer.parseInt(dia)*13)+"A"+String.valueOf(Integer.parseInt(mes)*13)+"A"+String.valueOf(Integer.parseInt(anyo.substring(2,4))*13)+"A";
		
		// Calcular fecha de caducidad
		calendario.add(Calendar.DATE, 365);
		// Day and month are padded to two digits so each splits into single characters below; the
		// year keeps its last two digits.
		dia = String.valueOf(calendario.get(Calendar.DAY_OF_MONTH));
		mes = String.valueOf(calendario.get(Calendar.MONTH) + 1);
		anyo = String.valueOf(calendario.get(Calendar.YEAR)).substring(2);
		if (dia.length()==1) dia = "0" + dia;
		if (mes.length()==1) mes = "0" + mes;


		String valor1 = String.valueOf(Integer.parseInt(Mac.substring(0,3)) * 3);
		if (valor1.length()==4) valor1 = valor1.substring(1, 4);
		String valor2 = String.valueOf(Integer.parseInt(Mac.substring(3,6)) * 3);
		if (valor2.length()==4) valor2 = valor2.substring(1, 4);
		String valor3 = String.valueOf(Integer.parseInt(Mac.substring(6,9)) * 3);
		if (valor3.length()==4) valor3 = valor3.substring(1, 4);
		String valor4 = String.valueOf(Integer.parseInt(Mac.substring(9,12)) * 3);
		if (valor4.length()==4) valor4 = valor4.substring(1, 4);

		// Example: expiry 14/02/2025 with groups 306, 166, 653, 893 gives "0114", "3060", "1662",
		// "6532", "8935".
		String CadenaReg1 = "01" + dia;
		String CadenaReg2 = valor1+mes.substring(0,1);
		String CadenaReg3 = valor2+mes.substring(1,2);
		String CadenaReg4 = valor3+anyo.substring(0,1);
		String CadenaReg5 = valor4+anyo.substring(1,2);

		BaseDatos.guardarRegistro(db, CadenaReg1, CadenaReg2, CadenaReg3, CadenaReg4, CadenaReg5, caja6);
		
	}

}
