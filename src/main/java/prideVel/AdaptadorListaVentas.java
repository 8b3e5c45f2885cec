/*
 * Fills rows of the lista_ventas layout from an array of LineaListaVentas, showing the date,
 * invoice number, client, employee and total of each sale. A tap on the invoice number is passed
 * to the OnAdaptadorListener given through setOnAdaptadorListener. The listener starts as null, so
 * it must be set before the user can tap a row.
 */
package prideVel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import norreTec.LineaListaVentas;

import tpv.caja.R;

public class AdaptadorListaVentas extends ArrayAdapter<Object> {

	OnAdaptadorListener listener = null;
    Activity context;
    LineaListaVentas[] datos;

    public AdaptadorListaVentas(Activity context, LineaListaVentas[] datos) {  
        super(context, R.layout.lista_ventas, datos);
        this.context = context;
        this.datos = datos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	    	
        View item = convertView;  
        
        // A recycled row is filled again, and a new row is inflated only when there is none to
        // reuse.
        if(item == null) {            
            LayoutInflater inflater = context.getLayoutInflater();  
            item = inflater.inflate(R.layout.lista_ventas, null);  
        }  
        
        // The position indexes straight into the array passed to the constructor.
        final LineaListaVentas venta = datos[position];
        
        TextView Fecha = (TextView)item.findViewById(R.id.lblFecha);
        Fecha.setText(venta.getFecha());
        
        TextView Numero = (TextView)item.findViewById(R.id.lblNumero);
        Numero.setText(String.valueOf(venta.getNumfactura()));
                                
        TextView Cliente = (TextView)item.findViewById(R.id.lblCliente); 
        Cliente.setText(venta.getCliente());
        
        TextView Empleado = (TextView)item.findViewById(R.id.lblEmpleado); 
        Empleado.setText(venta.getEmpleado());
        
        TextView Total = (TextView)item.findViewById(R.id.lblTotal); 
        Total.setText(String.valueOf(venta.getTotal()));
                
        AsignarEventos(Numero,venta,position);
                
        return (item);
    }    
    
    /**
     * Each setOnClickListener call replaces the one before it, so a tap runs only the last
     * handler. That handler passes the number text, the sale object and the position to the
     * three-argument callback.
     */
    public void AsignarEventos(final TextView numero, final LineaListaVentas linea, final int position) {
     	
    	numero.setOnClickListener(new View.OnClickListener() {					
			public void onClick(View vista) {
				listener.OnAdaptadorClick(numero.getText().toString(),Integer.valueOf(position));					
			}
		});
    	numero.setOnClickListener(new View.OnClickListener() {					
			public void onClick(View vista) {
				listener.OnAdaptadorClick(numero.getText().toString(),Integer.valueOf(position));					
			}
		});
    	// Returning true consumes the long press, so it does nothing and no click follows it.
    	numero.setOnLongClickListener(new View.OnLongClickListener() {					
			public boolean onLongClick(View vista) {
				return true;
			}
		});
    	numero.setOnClickListener(new View.OnClickListener() {					
			public void onClick(View vista) {
				listener.OnAdaptadorClick(numero.getText().toString(),linea,position);
			}
		});
    	
    }
    
    /**
     * Clicks call this listener without checking it, so it has to be set before the rows can be
     * tapped.
     */
    public void setOnAdaptadorListener(OnAdaptadorListener escuchador) {
    	this.listener = escuchador;
    }   
}
