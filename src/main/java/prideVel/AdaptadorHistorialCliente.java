/*
 * Lists a customer's past sales from a HistoricoCliente array, one lista_historico_cliente row per
 * entry showing date, item, employee, price and invoice number. It only displays data; getView
 * wires no click handlers.
 */
package prideVel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import norreTec.HistoricoCliente;

import tpv.caja.R;

public class AdaptadorHistorialCliente extends ArrayAdapter<Object>{
	Activity context;
	HistoricoCliente[] datos;
	OnAdaptadorListener listener;
	TextView fecha;
	TextView venta;
	TextView empleado;
	TextView precio;
	TextView numfactura;
	
	public AdaptadorHistorialCliente(Activity context,HistoricoCliente[] nhistorico) {
		super(context, R.layout.lista_historico_cliente, nhistorico);
		this.context = context;
		this.datos= nhistorico;
	}

    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;

        if(item == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            item = inflater.inflate(R.layout.lista_historico_cliente, null);
        }
        // Indexes the same array that was given to the base class, so positions line up with
        // getCount.
        HistoricoCliente hist=datos[position];
        
        fecha		 = (TextView)item.findViewById(R.id.fecha);
        venta		 = (TextView)item.findViewById(R.id.item);
        empleado  	 = (TextView)item.findViewById(R.id.empleado);
        precio		 = (TextView)item.findViewById(R.id.precio);
        numfactura 	 = (TextView)item.findViewById(R.id.numfactura);
        
        // Date, item, employee and price go straight from the getters to setText; only the invoice
        // number passes through String.valueOf first.
        fecha.setText(hist.getFecha());
        venta.setText(hist.getItem());
        empleado.setText(hist.getEmpleado());
        precio.setText(hist.getPrecio());
        numfactura.setText(String.valueOf(hist.getNumfactura()));
        
        return(item);
    }
	
   
}
