package norreTec;

import android.util.DisplayMetrics;

/**
 * Maps the screen density to a label of BAJA, MEDIA or ALTA.
 */
public class DetectorDensidad {
	
	public static String DensidadPantalla(DisplayMetrics metrics) {
		
		// Any density not listed below and not above hdpi also gives BAJA.
		String resultado = "BAJA";
		
		/*Baja		120   ldpi
		Media 		160	  mdpi
		Alta  		213	  tvdpi
		Alta  		240   hdpi and higher*/
		
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			resultado = "BAJA";			
			break;
        case DisplayMetrics.DENSITY_MEDIUM:
        	resultado = "MEDIA";			
			break;
        case DisplayMetrics.DENSITY_TV:
        	resultado = "ALTA";
        	break;
        case DisplayMetrics.DENSITY_HIGH:
        	resultado = "ALTA";
        	break;
        default:
        	if (metrics.densityDpi > DisplayMetrics.DENSITY_HIGH) resultado = "ALTA";
		}		
		
		return resultado;
		
	}

}
