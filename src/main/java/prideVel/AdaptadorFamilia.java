/*
 * Turns an array of Familia into buttons titled with each family's name. On a tap, it hands the
 * listener the name, the row's label text and the family's products, which ride on the button as
 * its tag. The label is found but not filled here, so it keeps whatever text the objeto layout
 * gives it.
 */
package prideVel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import norreTec.Familia;

import tpv.caja.R;

public class AdaptadorFamilia extends ArrayAdapter<Object> {

	Activity context;
	Familia[] datos;
	Button boton;
	TextView label;
	OnAdaptadorListener listener;
	
	int		AltoBoton	=	-1;
	int		AnchoBoton	=	-1;
	int		AltoLabel	=	-1;
	int		AnchoLabel	=	-1;
	
	public AdaptadorFamilia(Activity pcontext, Familia[] pdatos) {
		
		super(pcontext, R.layout.objeto, pdatos);
		this.context	= pcontext;
		this.datos		= pdatos;
		
	}

    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        
        if(item == null) 
        {
            LayoutInflater inflater = context.getLayoutInflater();
            item = inflater.inflate(R.layout.objeto, null);            
        }
        
        boton		 = (Button)item.findViewById(R.id.boton);                
        // setHeight takes pixels, so this 60 is not scaled for screen density.
        boton.setHeight(60);
        boton.setText(datos[position].getNombre());
        // Putting the product collection on the view lets the click handler pass it on without
        // looking the position up again.
        boton.setTag(datos[position].getProductos());
        
        label		 = (TextView)item.findViewById(R.id.label);                
        
        AsignarEventos(boton, label);
          
        return(item);
    }
    
	
	/**
	 * Text and tag are read when the click happens, so a recycled button reports the family it was
	 * last bound to.
	 */
	public void AsignarEventos(final Button objeto, final TextView label) {
		objeto.setOnClickListener( new OnClickListener() {	
			public void onClick(View vista) {
				listener.OnAdaptadorClick(objeto.getText().toString(), label.getText().toString(), objeto.getTag());
			}
		});
	}
	/**
	 * The handler calls listener without a null check, so this is needed before the first tap.
	 */
	public void setOnAdaptadorListener(OnAdaptadorListener oyente) {
		this.listener = oyente;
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
