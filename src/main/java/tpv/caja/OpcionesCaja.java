/*
 * A cash-register menu that deletes or modifies an already charged sale. Both buttons open
 * SeleccionVenta with a title, and the request code decides what happens to the sale id it
 * returns. A delete is confirmed with a yes/no dialog before BaseDatos.EliminarVenta runs, and the
 * activity stays open afterwards. A modify passes the id back to this activity's caller and
 * finishes.
 */
package tpv.caja;

import BD.BaseDatos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

public class OpcionesCaja extends Activity {
	Resources res;
	SQLiteDatabase db;
	/**
	 * The sale id from SeleccionVenta's ValorDevuelto extra, or -1 if that extra is absent. It
	 * keeps the last accepted selection between requests.
	 */
	long valorSeleccionado;
	private static final int BORRAR=0;
	private static final int MODIFICAR=1;
	private static final int DIALOG_BORRAR_YES_NO = 1;

	
	
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.menu_opciones_caja); 
			
	res = getResources();

}
@Override
protected void onDestroy() {
	// The connection is opened only when a delete is about to be confirmed, so it may still be
	// null here.
	if (db != null) db.close();
	super.onDestroy();
}
public void Salir(View Boton) {

	finish();

}

public void BorrarVenta(View Boton) {
		AbrirSeleccion(res.getString(R.string.BorrarVentaCobrada),BORRAR);
		
}
public void ModificarVenta(View Boton) {
		
	AbrirSeleccion(res.getString(R.string.ModificarVentaCobrada),MODIFICAR);
		
}
private void AbrirSeleccion(String Titulo, int llamada) {
	Bundle b;
    
	b = new Bundle();
	
	b.putString("Titulo", Titulo);
	
	Intent intent = new Intent(this, SeleccionVenta.class);
	intent.putExtras(b);
	// The request code (BORRAR or MODIFICAR) is how onActivityResult tells the two flows apart.
	startActivityForResult(intent, llamada);
}
 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 super.onActivityResult(requestCode, resultCode, data);
	        // The value is updated only on RESULT_OK, and neither branch below acts without it.
	        if (resultCode == Activity.RESULT_OK) {
  		       valorSeleccionado=data.getLongExtra("ValorDevuelto", -1);
	        }
	        switch (requestCode) {
	        case BORRAR:			
                if (resultCode == Activity.RESULT_OK) {
                	// The connection is opened when the first delete is about to be confirmed, and
                	// the Yes handler uses it.
                	if (db == null) db=BaseDatos.CreaConexionBD(this);
                	showDialog(DIALOG_BORRAR_YES_NO);            	
               }   
                break;
	        case MODIFICAR:			
                if (resultCode == Activity.RESULT_OK) {
                    Intent resultIntent = new Intent();
			        // The selected id is passed through unchanged, so the caller does the actual
			        // modification.
			        resultIntent.putExtra("ValorDevuelto", valorSeleccionado);
		            setResult(Activity.RESULT_OK,resultIntent);
		            finish();
                }   
                break;
	        }
	 
 }
 @Override
 protected Dialog onCreateDialog(int id) {
     Dialog dialog;
     switch(id) {
     case DIALOG_BORRAR_YES_NO:
         // showDialog builds this dialog once and reuses it. The Yes handler reads
         // valorSeleccionado when clicked, so a reused dialog still deletes the latest selection.
         // No only dismisses it.
         dialog = new AlertDialog.Builder(OpcionesCaja.this)
             .setTitle(R.string.alert_dialog_BorrarVentaCobrada)
             .setMessage(R.string.alert_dialog_BorrarVentaCobrada_Mensaje)
             .setPositiveButton(android.R.string.yes,
                     new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int whichButton) {
                 	
                 	BaseDatos.EliminarVenta(db, valorSeleccionado);
                 
                 }
             })
             .setNegativeButton(android.R.string.no,
                     new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int whichButton) {

                 }
             })
             .create();
             break;
         default: dialog=null;
         
     }
      
     return dialog;
 }
}
