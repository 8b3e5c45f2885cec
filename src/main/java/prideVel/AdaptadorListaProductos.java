/*
 * Shows products (Producto) as code-and-name rows in the lista_secciones layout. A tap on the name
 * reports the code text, the name text and the Producto to the OnAdaptadorListener.
 * setOnAdaptadorListener must be called before the first tap, since the handler uses the listener
 * unchecked.
 */
package prideVel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import norreTec.Producto;

import tpv.caja.R;

public class AdaptadorListaProductos extends ArrayAdapter<Object>{
	Activity context;
	Producto[] datos;
	OnAdaptadorListener listener;

	TextView cod;
	TextView nom;
	
	public AdaptadorListaProductos(Activity context, Producto[] productos) {
		super(context, R.layout.lista_secciones, productos);
		this.context = context;
		datos= productos;
	}

    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;

        if(item == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            item = inflater.inflate(R.layout.lista_secciones, null);
        }
        Producto prod=datos[position];
        
		cod		 = (TextView)item.findViewById(R.id.codigo);
    	nom		 = (TextView)item.findViewById(R.id.nombre);
        
		cod.setText(String.valueOf(prod.getCodigo()));
		// The position is stored on the code view as an Integer tag, so the row's index can be
		// read back from that view.
		cod.setTag(Integer.valueOf(position));
		nom.setText(prod.getNombre());
		
		AsignarEventos(cod, nom,prod);
		
        return(item);
    }

	/**
	 * Captures this bind's Producto and views; the handler is rebound on reuse, so a tap reports
	 * the product now displayed.
	 */
	public void AsignarEventos(final TextView codigo, final TextView nombre, final Producto prod) {
		nombre.setOnClickListener( new OnClickListener() {	
			public void onClick(View vista) {
				listener.OnAdaptadorClick(codigo.getText().toString(), nombre.getText().toString(),prod);
			}
		});
	}
	public void setOnAdaptadorListener(OnAdaptadorListener oyente) {
		this.listener = oyente;
	}
	
   
}
