/*
 * Supplies a fixed set of 25 countries, each a Pais made of a name and a flag drawable, to an
 * AdapterView as flag images. The static array goes to the ArrayAdapter constructor, so the base
 * class takes its length as the count. getView indexes the same array by position to pick each
 * row's flag.
 */
package prideVel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import norreTec.Pais;

import tpv.caja.R;

public class AdaptadorBanderas extends ArrayAdapter<Object> {
	
	Activity context;
	ImageView boton;
	TextView label;
	
	/**
	 * Static, so every instance shares one array; its order is the display order and the position
	 * index used in getView.
	 */
	static Pais[] paises= new Pais[]{new Pais("España", R.drawable.spain), new Pais("Andorra", R.drawable.andorra),
		new Pais("Argentina", R.drawable.argentina), new Pais("Brasil", R.drawable.brasil), new Pais("Francia", R.drawable.francia),
		new Pais("Italia", R.drawable.italia), new Pais("Portugal", R.drawable.portugal), new Pais("Usa", R.drawable.usa),
		new Pais("Uruguay", R.drawable.uruguay), new Pais("Paraguay", R.drawable.paraguay), new Pais("Colombia", R.drawable.colombia),
		new Pais("Venezuela", R.drawable.venezuela), new Pais("Mexico", R.drawable.mexico), new Pais("Peru", R.drawable.peru),
		new Pais("Guatemala", R.drawable.guatemala), new Pais("Honduras", R.drawable.honduras), new Pais("Bolivia", R.drawable.bolivia),
		new Pais("Ecuador", R.drawable.ecuador), new Pais("Rep Checa", R.drawable.checa), new Pais("Chile", R.drawable.chile), 
		new Pais("CostaRica", R.drawable.costarica), new Pais("PuertoRico", R.drawable.puertorico), new Pais("Cuba", R.drawable.cuba), 
		new Pais("RepDominicana", R.drawable.dominicana), new Pais("Panama", R.drawable.panama)
		};
	
			
	public AdaptadorBanderas(Activity context) {
		
		super(context, R.layout.objeto_bandera, paises);		
		this.context = context;
				
	}

    /**
     * Reuses the recycled row when one is given and inflates objeto_bandera only otherwise, then
     * points the row's image at the flag of paises[position].
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        
        if(item == null) 
        {
            LayoutInflater inflater = context.getLayoutInflater();
            item = inflater.inflate(R.layout.objeto_bandera, null);  
        }
                  
        boton		 = (ImageView)item.findViewById(R.id.boton);                
        // The tag carries the whole Pais, so a click handler on this view can tell which country
        // was picked without knowing the position.
        boton.setTag(paises[position]);       
        boton.setAdjustViewBounds(false);

        
        boton.setImageResource(paises[position].getBandera());
                   
        return(item);
    }
    
	
   
}
