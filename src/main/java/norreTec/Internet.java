/*
 * Reports whether the device has a connected network whose type name is "wifi" or "mobile". It
 * scans every NetworkInfo the ConnectivityManager lists, and any other type leaves the result
 * false.
 */
package norreTec;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Internet {

	public static boolean isOnline(Activity actividad) {
	          
	    boolean resultado = false;
	    boolean hasConnectedWifi = false;
	    boolean hasConnectedMobile = false;
	    
	    ConnectivityManager cm = (ConnectivityManager) actividad
	            .getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo[] netInfo = cm.getAllNetworkInfo();
	    for (NetworkInfo ni : netInfo) {
	        // Type names are matched ignoring case. A network that is listed but not connected is
	        // skipped.
	        if (ni.getTypeName().equalsIgnoreCase("wifi"))
	            if (ni.isConnected())
	                hasConnectedWifi = true;
	        if (ni.getTypeName().equalsIgnoreCase("mobile"))
	            if (ni.isConnected())
	                hasConnectedMobile = true;
	    }
	    
	    if(hasConnectedWifi || hasConnectedMobile){
	    	resultado = true;
	    }
	    
	    return resultado;
	}
}
