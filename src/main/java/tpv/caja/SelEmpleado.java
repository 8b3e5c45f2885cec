/*
 * Employee picker that fills a grid from BaseDatos.CrearMatrizEmpleados and returns the tapped
 * employee's code, plus the state of the fix-employee checkbox, to the activity that started it.
 * When there are no employees it shows a dialog instead, which either cancels back or opens the
 * screen for creating an employee.
 */
package tpv.caja;

import BD.BaseDatos;

import prideVel.AdaptadorEmpleado;
import prideVel.OnAdaptadorListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.GridView;

import norreTec.Persona;

import mantenimientos.Alta_Empleado;

public class SelEmpleado extends Activity {
    /**
     * Passed to showDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_YES_NO_MESSAGE = 1;
	/**
	 * Lets the anonymous listener and the dialog handlers finish this activity.
	 */
	Activity actividad;
	SQLiteDatabase db;
	Persona [] emp;
	CheckBox chkEmpFijo;
	

    /**
     * Unknown ids return null. Exit sets RESULT_CANCELED; New employee starts Alta_Empleado and
     * finishes without setting a result, which the caller also receives as RESULT_CANCELED.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog=null;
        switch(id) {
        case DIALOG_YES_NO_MESSAGE:
        	dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.alert_dialog_NecesitaEmpleado)
            .setMessage(R.string.alert_dialog_NecesitaEmpleado_Mensaje)
            .setPositiveButton(R.string.Salir, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	Volver();
                }
            })
            .setNegativeButton(R.string.NuevoEmpleado, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    NuevoEmpleado();
                }
            })
            .create();
            
        }
        return dialog;
    }
	
    
    
    /**
     * Only the (code, tag) overload acts; the other overloads are empty bodies required by
     * OnAdaptadorListener.
     */
    OnAdaptadorListener escuchaEmpleados = new OnAdaptadorListener() {

		public void OnAdaptadorClick(String Titulo, String SubTitulo,
				Object Tag) {
		}

		public void OnAdaptadorClick(Bitmap imagen, String nomImagen) {
		}

		public void OnAdaptadorClick(String codigo, String nombre) {
			
		}


		public void OnAdaptadorClick(String codigo, Object tag) {
			// The tag must be the Persona behind the tapped button; EmpleadoFijo carries the
			// checkbox state at the moment of the tap.
			Persona respuesta=(Persona) tag;
		    Intent resultIntent = new Intent();
		    resultIntent.putExtra("ValorDevuelto", respuesta.getCodigo());
		    resultIntent.putExtra("EmpleadoFijo", chkEmpFijo.isChecked());
		    setResult(Activity.RESULT_OK, resultIntent);
		    actividad.finish();
		}


		public void OnAdaptadorClick(String texto, Object BotonTag,
				int position) {
			
		}


		public void OnAdaptadorLongClick(String Titulo, String SubTitulo,
				Object BotonTag, int posicion) {
			
		}
	};

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actividad=this;
        
        setContentView(R.layout.sel_empleado);
        
        GridView pEmp = (GridView) findViewById(R.id.panelEmpleados);
       
        
        db=BaseDatos.CreaConexionBD(this);
    	emp=BaseDatos.CrearMatrizEmpleados(db);
        
    	// Assigned before the adapter gets its listener, because a tap reads it.
    	chkEmpFijo=(CheckBox)findViewById(R.id.chkFijarEmpleado);
    	
    	// With at least one employee the grid gets a 250 by 250 button adapter; with none, the
    	// dialog decides how the screen closes.
    	if(emp.length>0){
    		AdaptadorEmpleado adapta=new AdaptadorEmpleado(this, emp);
    		adapta.setAltoBoton(250);
    		adapta.setAnchoBoton(250);
    		pEmp.setAdapter(adapta);
    		adapta.setOnAdaptadorListener(escuchaEmpleados);
    	}
    	else
    		showDialog(DIALOG_YES_NO_MESSAGE);
        
    }

	protected void NuevoEmpleado() {
		Intent intent = new Intent(SelEmpleado.this, Alta_Empleado.class);    
		startActivity(intent);
		actividad.finish();
		
	}



	protected void Volver() {
		 Intent resultIntent = new Intent();
		 setResult(Activity.RESULT_CANCELED, resultIntent);
	     actividad.finish();
		
	}
    
    
}
