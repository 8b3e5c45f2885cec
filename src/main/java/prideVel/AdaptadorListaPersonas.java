/*
 * Lists Persona entries as rows of code, name and surname. A tap anywhere in the row passes the
 * code text, the name text and the Persona to the OnAdaptadorListener. That listener must be set
 * beforehand through setOnAdaptadorListener.
 */
package prideVel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import norreTec.Persona;

import tpv.caja.R;

public class AdaptadorListaPersonas extends ArrayAdapter<Object>{

	Activity context;
	Persona[] datos;
	OnAdaptadorListener listener;
	TextView cod;
	TextView nom;
	TextView app;
	
	public AdaptadorListaPersonas(Activity context, Persona[] personas) {
		super(context, R.layout.elemento_lista_persona, personas);
		this.context = context;
		datos= personas;
	}

    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;

        if(item == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            item = inflater.inflate(R.layout.elemento_lista_persona, null);
        }
        // Taken from the same array given to the base class, so the position matches the adapter's
        // count.
        Persona per	= datos[position];
        
        cod = (TextView)item.findViewById(R.id.codigo);
    	nom = (TextView)item.findViewById(R.id.nombre);
    	app = (TextView)item.findViewById(R.id.apellidos);
        
        cod.setText(String.valueOf(per.getCodigo()));
		nom.setText(per.getNombre());
		app.setText(per.getApellidos());
		
		// The click goes on the whole row view rather than on one field, so any part of the line
		// responds.
		AsignarEventos(item, cod,nom, app, per);
		
        return(item);
    }

	/**
	 * A fresh handler is bound on each getView, so a recycled row reports the person it currently
	 * shows.
	 */
	private void AsignarEventos(View linea,final TextView codigo, final TextView nombre, TextView apellidos, final Persona per) {
		linea.setOnClickListener( new OnClickListener() {	
			public void onClick(View vista) {
				listener.OnAdaptadorClick(codigo.getText().toString(), nombre.getText().toString(), per);
			}
		});
	}
	public void setOnAdaptadorListener(OnAdaptadorListener oyente) {
		this.listener = oyente;
	}
}
