/*
 * Shows a fixed list of countries in objeto_imagen items, each with a flag image and a name label
 * beneath it. The image carries its Pais as a tag, and a tap sends the label text and that Pais to
 * the listener set through setOnAdaptadorListener. Label height, label width and font size can be
 * set beforehand through setters. Each starts at -1, which keeps the layout's size or, for the
 * font, uses 15.
 */
package prideVel;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import norreTec.Pais;

import tpv.caja.R;

public class AdaptadorPais extends ArrayAdapter<Object> {

	OnAdaptadorListener listener = null;
    ImageView boton;
    TextView label;
    Activity context;
    /**
     * Static, so every instance shows the same countries in this order, and getView reads entries
     * by position.
     */
    static Pais[] paises = {new Pais("España",R.drawable.spain),new Pais("Andorra",R.drawable.andorra)
    		        ,new Pais("Argentina",R.drawable.argentina), new Pais("Brasil",R.drawable.brasil)
			        ,new Pais("Francia",R.drawable.francia),new Pais("Italia",R.drawable.italia) 
			        ,new Pais("Portugal",R.drawable.portugal),new Pais("Usa",R.drawable.usa)			        
			        ,new Pais("Uruguay",R.drawable.uruguay),new Pais("Paraguay",R.drawable.paraguay)
			        ,new Pais("Colombia",R.drawable.colombia),new Pais("Venezuela",R.drawable.venezuela)
			        ,new Pais("Mexico",R.drawable.mexico), new Pais("Peru",R.drawable.peru)  
			        ,new Pais("Guatemala",R.drawable.guatemala),new Pais("Honduras",R.drawable.honduras)			        
			        ,new Pais("Bolivia",R.drawable.bolivia),new Pais("Ecuador",R.drawable.ecuador)
			        ,new Pais("Rep Checa",R.drawable.checa),new Pais("Chile",R.drawable.chile)
			        ,new Pais("CostaRica",R.drawable.costarica), new Pais("PuertoRico",R.drawable.puertorico)
			        ,new Pais("Cuba",R.drawable.cuba),new Pais("RepDominicana",R.drawable.dominicana)    
    		        ,new Pais("Panama",R.drawable.panama)};
    /**
     * -1 means unset.
     */
    int AltoBoton = -1;
    int AnchoBoton = -1;
    int AltoLabel = -1;
    int AnchoLabel = -1;
    int SizeFuente = -1;    

    public AdaptadorPais(Activity context) {  
        super(context, R.layout.objeto_imagen, paises);
        this.context = context;        
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View item = convertView;  
        
        if(item == null) {            
            LayoutInflater inflater = context.getLayoutInflater();  
            item = inflater.inflate(R.layout.objeto_imagen, null);  
        }  
        
        // These fields are assigned again on every getView call, so they always refer to the row
        // bound most recently.
        boton = (ImageView)item.findViewById(R.id.boton);  
        
        // The tag carries the Pais, so the click handler can pass the object without looking up a
        // position.
        boton.setTag(paises[position]);
        
        boton.setBackgroundResource(R.drawable.estilo_boton_imagen);
        
        boton.setAdjustViewBounds(false);
        
        boton.setImageResource(paises[position].getBandera());         
           
        label = (TextView)item.findViewById(R.id.label); 
                
        // TextView.setHeight and setWidth take pixels, so the stored sizes are pixel values.
        if(this.AltoLabel != -1) {
        	label.setHeight(this.AltoLabel);
        }
        
        if(this.AnchoLabel != -1) {
        	label.setWidth(this.AnchoLabel);
        }        
             
        label.setText(paises[position].getNombre());
        label.setGravity(Gravity.CENTER_HORIZONTAL
    			        | Gravity.CENTER_VERTICAL);
        
        // An int given to setTextSize is read as scaled sp, and when no size is set the label uses
        // 15.
        if(SizeFuente != -1) {
        	label.setTextSize(SizeFuente);
        } else {
        	label.setTextSize(15);
        }
        
        AsignarEventos(boton,label);
                
        return (item);
    }
    
    /**
     * Reads the label text and the tag at tap time, so the callback gets the values of the row as
     * it is currently bound.
     */
    public void AsignarEventos(final ImageView objeto, final TextView label) {
     	
    	objeto.setOnClickListener(new View.OnClickListener() {					
			public void onClick(View vista) {
				listener.OnAdaptadorClick(label.getText().toString(),objeto.getTag());					
			}
		});
    	
    }
    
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

	/**
	 * Must be set before the rows are bound, since getView reads it only when it fills a row.
	 */
	public void setAltoLabel(int altoLabel) {
		AltoLabel = altoLabel;
	}

	public int getAnchoLabel() {
		return AnchoLabel;
	}

	public void setAnchoLabel(int anchoLabel) {
		AnchoLabel = anchoLabel;
	}
	
	public int getSizeFuente() {
		return SizeFuente;
	}

	public void setSizeFuente(int sizeFuente) {
		SizeFuente = sizeFuente;
	}

}
