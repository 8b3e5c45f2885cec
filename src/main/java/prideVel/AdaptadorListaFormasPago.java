/*
 * Shows payment methods (FormaPago) as code-and-name rows using the lista_secciones layout. A tap
 * on the name goes to the OnAdaptadorListener with the code text, the name text and the FormaPago
 * itself. The listener has to be set through setOnAdaptadorListener before any tap.
 */
package prideVel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import norreTec.FormaPago;

import tpv.caja.R;

public class AdaptadorListaFormasPago extends ArrayAdapter<Object> {
	Activity context;
	FormaPago[] datos;
	OnAdaptadorListener listener;
	TextView cod;
	TextView nom;
	
	public AdaptadorListaFormasPago(Activity context, FormaPago[] forma) {
		super(context, R.layout.lista_secciones, forma);
		this.context = context;
		datos= forma;
	}

    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;

        if(item == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            item = inflater.inflate(R.layout.lista_secciones, null);
        }
        FormaPago fpago=datos[position];
        
        cod		 = (TextView)item.findViewById(R.id.codigo);
    	nom		 = (TextView)item.findViewById(R.id.nombre);
        
		cod.setText(String.valueOf(fpago.getCodigo()));
		// The code view also carries its row position as an Integer tag, so the position can be
		// read back from the view.
		cod.setTag(Integer.valueOf(position));
		nom.setText(fpago.getNombre());
		
		AsignarEventos(cod, nom, fpago);
		
        return(item);
    }

	/**
	 * Captures the FormaPago of this bind; the handler is replaced each time the row is reused, so
	 * a tap reports the method now shown.
	 */
	public void AsignarEventos(final TextView codigo, final TextView nombre, final FormaPago fp) {
		nombre.setOnClickListener( new OnClickListener() {	
			public void onClick(View vista) {
				listener.OnAdaptadorClick(codigo.getText().toString(), nombre.getText().toString(), fp);
			}
		});
	}
	public void setOnAdaptadorListener(OnAdaptadorListener oyente) {
		this.listener = oyente;
	}
	
   
}
