/*
 * Shows a customer's photos in a Gallery and lets the user enlarge one, take a new one or delete
 * the enlarged one. onCreate reads the customer code, name and initial file list from the intent
 * extras. cargaGaleria binds the list and a click handler that decodes a reduced bitmap of the
 * clicked file from the customers' image folder on external storage. Foto starts the camera with a
 * timestamp file name; on return, onActivityResult records that file in imagenes_cliente and as
 * the customer's photo, then reloads the gallery. Salir and Borrar both return RESULT_OK to the
 * caller.
 */
package mantenimientos;

import BD.BaseDatos;

import prideVel.AdaptadorFotosCliente;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import tpv.caja.R;

public class GaleriaFotos extends Activity {
	private Gallery galeria;
	private ImageView imgZoom;
	/**
	 * Set only when a gallery click decodes a photo; Borrar deletes the row and the file named
	 * here.
	 */
	private String imagenZoom;	
	private long codCliente;
	private String[] listaFotos;
	SQLiteDatabase db;
	DisplayMetrics metrics;
	
	/**
	 * ImagenName holds the full path given to the camera and NomImagen the bare file name stored
	 * in the database; Foto sets both, and onActivityResult reads them when the camera returns.
	 */
	String ImagenName="";
	String NomImagen="";
	Activity actividad;

   private void  cargaGaleria(String[] fotos)
   {
	   metrics = new DisplayMetrics();
	   getWindowManager().getDefaultDisplay().getMetrics(metrics);

	   AdaptadorFotosCliente adapta=new AdaptadorFotosCliente(actividad, fotos, metrics);		
		galeria.setAdapter(adapta);
		//Seleccionamos inicialmente la última foto insertada
		galeria.setSelection(fotos.length-1);

		galeria.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View v, int position, long id) {

			// Reads the listaFotos field rather than the fotos parameter; both callers pass that
			// field, so positions match the adapter.
			File f = new File(Environment.getExternalStorageDirectory()+ "/solver/imagenes/clientes/" + listaFotos[position]);

			// A file that no longer exists is ignored, and the previous enlarged image stays.
			if (f.exists())
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				// High-density (hdpi and higher) and TV screens decode at a quarter of the width and
				// height, others at an eighth; 1600x1200 gives 400x300 or 200x150.
				if (metrics.densityDpi>=DisplayMetrics.DENSITY_HIGH || metrics.densityDpi==DisplayMetrics.DENSITY_TV) 
				{
					options.inSampleSize = 4;
				} else {

					options.inSampleSize = 8;
				}
				try{
					FileInputStream entrada = new FileInputStream(f);
					// If decoding fails, decodeStream returns null and the enlarged view is
					// cleared, while imagenZoom still takes the clicked name.
					Bitmap preview_bitmap = BitmapFactory.decodeStream(entrada, null, options);
					entrada.close();
					imgZoom.setImageBitmap(preview_bitmap);
					imagenZoom=listaFotos[position];
				}					
				catch (IOException e){
					e.printStackTrace();
				}
			}
		}
	    });	   
   }
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    
		    super.onActivityResult(requestCode, resultCode, data);
		    switch (requestCode){			
			
		      case 1://Hacemos una foto y cargamos su nombre en la Base de Datos
			      // Only a null result intent is handled, which is what the camera returns when it
			      // writes to the EXTRA_OUTPUT file. resultCode is not checked, so whether that
			      // file exists decides if rows are written.
			      if (data == null)
					{
			    	   //Si se ha grabado algún cliente refrescamos los datos que se muestran			    	      
						if (codCliente!=-1)
			    	   {
				    	   File foto=new File(ImagenName);
				    	   
				    	   if (foto.exists())
				    	   {			    		  
				    		   String sql = "Insert into imagenes_cliente (codigo_cliente,imagen) values (" +
				    		   codCliente + ",'" + NomImagen + "')";
				    		   
				    		   db.execSQL(sql);
				    		   
				    		   // The newest photo also becomes the customer's current photo.
				    		   sql = "Update clientes set foto = '" + NomImagen +  "' where codigo = " + codCliente;
				    		   db.execSQL(sql);
				    	   }				    	   
			    	   }
				    
					   // The list is reloaded from the database even when nothing was inserted, so
					   // the gallery reflects the stored rows rather than the initial extras.
					   listaFotos=BaseDatos.ObtenerListaFotosCliente(db, codCliente);
					   cargaGaleria(listaFotos);					    
			      }
			      break;
		     }
		}
	
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		        
		        super.onCreate(savedInstanceState);
		        actividad=this;
		        setContentView(R.layout.galeria_cliente);
		        db=BaseDatos.CreaConexionBD(this);
		        
		        Bundle bundle= getIntent().getExtras();		        		                
		        // The caller must supply CodCliente, NomCliente and ListaFotos in the extras.
		        codCliente=bundle.getLong("CodCliente");
		        
		        TextView titulo=(TextView)findViewById(R.id.titulo_galeria);
		        titulo.setText(titulo.getText()+" "+bundle.getString("NomCliente"));
				        
		        galeria=(Gallery)findViewById(R.id.galeria);
				imgZoom=(ImageView)findViewById(R.id.imgZOOM);
				imgZoom.setImageBitmap(null);
				
				//Cargamos en galeria las fotos del cliente
			    this.listaFotos=bundle.getStringArray("ListaFotos");
				cargaGaleria(this.listaFotos);
	 }
	 
	 
	 
	 public void Salir(View button){
		 Intent resultIntent=new Intent();
		 setResult(RESULT_OK,resultIntent);
		 finish();
	 }
	 
	 public void Borrar(View button){		 
		 // Uses a new local connection rather than the db field opened in onCreate.
		 SQLiteDatabase db=BaseDatos.CreaConexionBD(this);
		 String sql="Delete from imagenes_cliente where codigo_cliente=" +
		 this.codCliente + " and imagen='"+imagenZoom+"'";
		 db.execSQL(sql);
		 File foto=new File(Environment.getExternalStorageDirectory()+ "/solver/imagenes/clientes/" + imagenZoom);
		 foto.delete();
		 
		 Intent resultIntent=new Intent();
	     setResult(RESULT_OK,resultIntent);
		 finish();
	 }
	 
	 
	 public void Foto(View button){
		 // The name is two digits each for day, month, hour, minute and second plus a four-digit
		 // year, 14 characters in all, so two photos taken in the same second get the same name.
		 SimpleDateFormat sf = new SimpleDateFormat("ddMMyyyyHHmmss");
		 Calendar calendari = Calendar.getInstance();				
		 String fecha = sf.format(calendari.getTime());
		 
		 NomImagen = fecha+".jpg";
		 ImagenName= Environment.getExternalStorageDirectory()+ "/solver/imagenes/clientes/" + fecha+".jpg";				
		 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);				
		 Uri output = Uri.fromFile(new File(ImagenName));
		 intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		 intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 50);				
		 startActivityForResult(intent, 1);
	 }
	 
	 
	
	
}
