/*
 * Menu screen with no state of its own. Each handler, bound to a button by its View parameter,
 * starts one configuration screen on top of the menu: company data, registration, printers or
 * regional settings. CerrarConfiguracion closes the menu.
 */
package configuracion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import registro.Registrar;

import tpv.caja.ImpresorasActivity;
import tpv.caja.R;

/**
 * Menu de opciones; cada boton abre una pantalla de configuracion.
 */
public class Opciones extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_opciones);
	}

	public void CerrarConfiguracion(View button){
		finish();
	}

	public void AbreConfiguracionInicial(View button){
		Intent intent=new Intent(this,ConfiguracionInicial.class);
		startActivity(intent);
	}

	public void AbreRegistro(View button){
		Intent intent=new Intent(this,Registrar.class);
		startActivity(intent);
	}

	public void AbreImpresoras(View button){
		startActivity(new Intent(this,ImpresorasActivity.class));
	}

	public void AbreConfRegional(View button){
		Intent intent=new Intent(this,ConfRegional.class);
		startActivity(intent);
	}
}
