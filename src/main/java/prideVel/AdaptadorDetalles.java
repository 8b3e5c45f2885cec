/*
 * Renders each LineaDetalle of a caller-supplied list as a row showing the product's code, name
 * and family, the line's total and quantity in the shared two-decimal format, and the employee's
 * name. The list passed in is the one the ArrayAdapter holds, so rows and count come from the same
 * list. Each getView call wires click and long-click handlers on the name view to the
 * OnAdaptadorListener. setOnAdaptadorListener must be called before the user touches a row.
 */
package prideVel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import norreTec.Formatos;
import norreTec.LineaDetalle;
import norreTec.Producto;

import java.util.ArrayList;

import tpv.caja.R;

public class AdaptadorDetalles extends ArrayAdapter<Object>{
	Activity context;
	//Lineas de detalle
	ArrayList<Object> datos =new ArrayList<Object>();
	OnAdaptadorListener listener;
	int AltoBoton=-1;
	int AnchoBoton=-1;
	int AltoLabel=-1;
	int AnchoLabel=-1;
	TextView cod;
    TextView nom;
    TextView fam;
    TextView precio;
    TextView cantidad;
    TextView empleado;
    
	public AdaptadorDetalles(Activity context, ArrayList<Object> lineas) {
		
		super(context, R.layout.lista_detalle, lineas);
		this.context = context;
		datos=lineas;
		
	}

    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        if(item == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            item = inflater.inflate(R.layout.lista_detalle, null);

            
        }
        
        // Reads by position from datos, which must therefore be as long as the adapter's count.
        LineaDetalle linea=(LineaDetalle)datos.get(position);
        // The product supplies the code, name and family; the line itself supplies the total,
        // quantity and employee.
        Producto prod= linea.getProd();
        
        cod		 = (TextView)item.findViewById(R.id.codigo);
    	nom		 = (TextView)item.findViewById(R.id.nombre);
    	fam		 = (TextView)item.findViewById(R.id.familia);
    	precio	 = (TextView)item.findViewById(R.id.precio);
    	cantidad = (TextView)item.findViewById(R.id.cantidad);
    	empleado = (TextView)item.findViewById(R.id.empleado);
    	
		// String.valueOf turns the code and family into text whatever type the getters return.
		cod.setText(String.valueOf(prod.getCodigo()));
		nom.setText(prod.getNombre());
		fam.setText(String.valueOf(prod.getFamilia()));
		//PRECIO 
		precio.setText( Formatos.df_dosdec.format(linea.getTotal() ));	
		// Quantity uses the same two-decimal format as the total, so both columns line up in
		// style.
		cantidad.setText( Formatos.df_dosdec.format(linea.getCantidad()));
		empleado.setText(String.valueOf(linea.getEmp().getNombre()));
        
		// Handlers are rebound on every call, because a recycled row's views were last bound to
		// another line and position.
		AsignarEventos(cod, nom, linea,position);
		
        return(item);
    }
    
	/**
	 * A view holds one click listener, so each setOnClickListener call replaces the one before and
	 * only the last, which also passes the LineaDetalle, stays active. The long click reports
	 * code, name, line and position and returns true to consume the press.
	 */
	public void AsignarEventos(final TextView codigo, final TextView nombre, final LineaDetalle linea, final int  position) {
		nombre.setOnClickListener( new OnClickListener() {	
			public void onClick(View vista) {
				listener.OnAdaptadorClick(codigo.getText().toString(),  position);
			}
		});
		nombre.setOnClickListener( new OnClickListener() {	
			public void onClick(View vista) {
				listener.OnAdaptadorClick(codigo.getText().toString(), position);
			}
		});
		
		nombre.setOnLongClickListener( new OnLongClickListener() {	
			public boolean onLongClick(View vista) {
				listener.OnAdaptadorLongClick(codigo.getText().toString(), nombre.getText().toString(),linea,  position);
				return true;
			}
		});
		nombre.setOnClickListener( new OnClickListener() {	
			public void onClick(View vista) {
				listener.OnAdaptadorClick(    codigo.getText().toString(), linea,  position);
			}
		});
	}
	
	/**
	 * The handlers call listener with no null check, so this must run before any row is tapped.
	 */
	public void setOnAdaptadorListener(OnAdaptadorListener oyente) {
		this.listener = oyente;
	}
	
	
}
