/*
 * Shows families (Familia) as code-and-name rows in the lista_secciones layout. A tap on the name
 * sends the code text, the name text and the Familia to the OnAdaptadorListener. The listener must
 * be set through setOnAdaptadorListener before any row is tapped.
 */
package prideVel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import norreTec.Familia;

import tpv.caja.R;

public class AdaptadorListaSecciones extends ArrayAdapter<Object> {
	Activity context;
	Familia[] datos;
	OnAdaptadorListener listener;
	TextView cod;
	TextView nom;
	
	public AdaptadorListaSecciones(Activity context, Familia[] familias) {
		super(context, R.layout.lista_secciones, familias);
		this.context = context;
		datos= familias;
	}

    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;

        if(item == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            item = inflater.inflate(R.layout.lista_secciones, null);
        }
        Familia familia=datos[position];
        
		cod		 = (TextView)item.findViewById(R.id.codigo);
    	nom		 = (TextView)item.findViewById(R.id.nombre);
        
		cod.setText(String.valueOf(familia.getCodigo()));
		// The code view keeps the row position as an Integer tag, so the index can be recovered
		// from the view itself.
		cod.setTag(Integer.valueOf(position));
		nom.setText(familia.getNombre());
		
		AsignarEventos(cod, nom, familia);
		
        return(item);
    }

	/**
	 * The handler reads the code and name text at click time and passes the Familia captured at
	 * bind time; reuse rebinds all three.
	 */
	public void AsignarEventos(final TextView codigo, final TextView nombre, final Familia fam) {
		nombre.setOnClickListener( new OnClickListener() {	
			public void onClick(View vista) {
				listener.OnAdaptadorClick(codigo.getText().toString(), nombre.getText().toString(),fam);
			}
		});
	}
	public void setOnAdaptadorListener(OnAdaptadorListener oyente) {
		this.listener = oyente;
	}
	
   
}
