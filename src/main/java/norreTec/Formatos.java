package norreTec;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

/**
 * Shared formatters. SimpleDateFormat is not thread safe, so these instances should be used from
 * the UI thread only.
 */
public class Formatos {

	/**
	 * The # pattern drops zeros in the decimals: 3.5 shows as "3.5" and 3.0 as "3".
	 */
	public static NumberFormat df_dosdec = new DecimalFormat("###.##");
	public static NumberFormat df_cerodec = new DecimalFormat("###");	
	public static SimpleDateFormat df_fecha = new SimpleDateFormat("dd/MM/yyyy");
	public static SimpleDateFormat df_hora = new SimpleDateFormat("HH:mm");
	public static SimpleDateFormat df_fecha_larga = new SimpleDateFormat("dd MMMMM yyyy");

	/**
	 * Initial of a surname with its full stop, as tickets show it: "Lopez" gives "L."; an empty
	 * surname gives "".
	 */
	public static String inicial(String apellidos) {
		return apellidos.length() == 0 ? "" : apellidos.charAt(0) + ".";
	}
}
