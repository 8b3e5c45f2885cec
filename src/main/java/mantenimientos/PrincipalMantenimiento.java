/*
 * Maintenance menu in which each button handler starts one editing screen without waiting for a
 * result; CerrarConfiguracion only closes the menu.
 */
package mantenimientos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import tpv.caja.R;

public class PrincipalMantenimiento extends Activity {
	
	    @Override
		protected void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			setContentView(R.layout.menu_mantenimiento);			
	 }
	 
	 public void CerrarConfiguracion(View button){
		 finish();
	 }
	 
	 public void AbreMtoCliente(View button){
		 Bundle b= new Bundle();
	     // Tells the customer screen it was opened from this menu and not from the till; the other
	     // screens get no extras.
	     b.putBoolean("LlamaCaja",false);
	     Intent intent=new Intent(this,Alta_Cliente.class);
	     intent.putExtras(b);
	     startActivity(intent);		 
	 }
	 
	 
	 public void AbreMtoEmpleado(View button){
		 Intent intent=new Intent(this,Alta_Empleado.class);
	     startActivity(intent);		 
	 }
	 
	 public void AbreMtoProducto(View button){
		 Intent intent=new Intent(this,Alta_Producto.class);
	     startActivity(intent);		 
	 }

	 public void AbreMtoSeccion(View button){
		 Intent intent=new Intent(this,Alta_Seccion.class);
	     startActivity(intent);	 
	 }

	 public void AbreMtoServicio(View button){
		 Intent intent=new Intent(this,Alta_Servicio.class);
	     startActivity(intent);
	 }
	 
	 public void AbreMtoFormaPago(View button){
		 Intent intent=new Intent(this,Alta_FormaPago.class);
	     startActivity(intent);
	 }
	 
}
