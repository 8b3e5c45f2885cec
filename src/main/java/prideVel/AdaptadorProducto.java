/*
 * Shows products as buttons in objeto items, each labelled with the product name, with its price
 * as text beneath. The button carries its Producto as a tag, and a tap sends the button text, the
 * price text and the product to the listener set through setOnAdaptadorListener.
 */
package prideVel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import norreTec.Producto;

import tpv.caja.R;

public class AdaptadorProducto extends ArrayAdapter<Object> {

	OnAdaptadorListener listener = null;
    Button boton;
    TextView label;
    Activity context;
    Producto[] datos;
    int AltoBoton = -1;
    int AnchoBoton = -1;
    int AltoLabel = -1;
    int AnchoLabel = -1;

    public AdaptadorProducto(Activity context, Producto[] datos) {  
        super(context, R.layout.objeto, datos);
        this.context = context;
        this.datos = datos;
       
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {  

        // A recycled item is filled again, and a new one is inflated only when there is none to
        // reuse.
        View item = convertView;  
        
        if(item == null) {            
            LayoutInflater inflater = context.getLayoutInflater();  
            item = inflater.inflate(R.layout.objeto, null);  
        }  
        
        boton = (Button)item.findViewById(R.id.boton);  
        
        // Names are cut to 36 characters. A 50-character name shows its first 36, and a shorter
        // name is shown whole.
        int fin = datos[position].getNombre().length();
        
        if(fin > 36){
        	fin = 36;
        }
        
        String nombre = datos[position].getNombre().substring(0, fin);
        
        boton.setText(nombre);   
        
        // The tag keeps the whole Producto, so the full name is still there after the button text
        // is cut.
        boton.setTag(datos[position]);
        
        label = (TextView)item.findViewById(R.id.label); 
        
        label.setText(String.valueOf(datos[position].getPrecio()));
        
        AsignarEventos(boton,label);
                
        return item;
    }
    
    /**
     * The first text passed on is the name as shown, possibly cut to 36 characters, and the second
     * is the price as displayed.
     */
    public void AsignarEventos(final Button objeto, final TextView label) {
     	
    	objeto.setOnClickListener(new View.OnClickListener() {					
			public void onClick(View vista) {
				listener.OnAdaptadorClick(objeto.getText().toString(),label.getText().toString(),objeto.getTag());					
			}
		});
    
    }
    
    /**
     * A tap calls this listener without checking it, so it must be set before the buttons can be
     * tapped.
     */
    public void setOnAdaptadorListener(OnAdaptadorListener escuchador) {
    	this.listener = escuchador;
    }
    
	public int getAltoBoton() {
		return AltoBoton;
	}

	public void setAltoBoton(int altoBoton) {
		AltoBoton = altoBoton;
	}

	public int getAnchoBoton() {
		return AnchoBoton;
	}

	public void setAnchoBoton(int anchoBoton) {
		AnchoBoton = anchoBoton;
	}
	
	public int getAltoLabel() {
		return AltoLabel;
	}

	public void setAltoLabel(int altoLabel) {
		AltoLabel = altoLabel;
	}

	public int getAnchoLabel() {
		return AnchoLabel;
	}

	public void setAnchoLabel(int anchoLabel) {
		AnchoLabel = anchoLabel;
	}

}
