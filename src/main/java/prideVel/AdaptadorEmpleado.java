/*
 * Shows employees (Persona) as photo buttons, each with a short name label, and reports a tap on a
 * photo to an OnAdaptadorListener along with that Persona. The photo is a bundled drawable for
 * three known file names. Any other non-empty name is read as a downsampled file from the
 * external-storage employee images folder. The optional sizes and font size go through the setters
 * before the views are drawn, and -1 keeps the layout's own value. setOnAdaptadorListener must run
 * before a tap, since the click handler uses the listener directly.
 */
package prideVel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import norreTec.Persona;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import tpv.caja.R;

public class AdaptadorEmpleado extends ArrayAdapter<Object> {

	Activity context;
	Persona[] datos;
	ImageView boton;
	TextView label;
	OnAdaptadorListener listener;
	
	int		AltoBoton	=	-1;
	int		AnchoBoton	=	-1;
	int		AltoLabel	=	-1;
	int		AnchoLabel	=	-1;
	int		SizeFuente	=	-1;
	/**
	 * Computed once per adapter from the external storage root; each getImagen() value is appended
	 * to it as a plain file name.
	 */
	String ruta=Environment.getExternalStorageDirectory()+"/solver/imagenes/empleados/";
	
	public AdaptadorEmpleado(Activity pcontext, Persona[] pdatos) {
		
		super(pcontext, R.layout.objeto_imagen, pdatos);
		this.context	= pcontext;
		this.datos		= pdatos;
		
	}

    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        
        if(item == null) 
        {
            LayoutInflater inflater = context.getLayoutInflater();
            item = inflater.inflate(R.layout.objeto_imagen, null);            
        }
        
        boton		 = (ImageView)item.findViewById(R.id.boton);                
        boton.setTag(datos[position]);       
        boton.setBackgroundResource(R.drawable.estilo_boton_imagen);
        boton.setAdjustViewBounds(false);
        // The layout params are changed in place; with -1 the layout's own size is kept.
        if (AltoBoton!=-1) boton.getLayoutParams().height=AltoBoton;
        if (AnchoBoton!=-1) boton.getLayoutParams().width=AnchoBoton;
        // A recycled row may still hold the previous employee's photo.
        boton.setImageDrawable(null);
        //le carga la imagen correspondiente
        if (datos[position].getImagen().length()==0){
        
        }else{
        	// These three names map to bundled drawables, so they need no file on external
        	// storage.
        	if (datos[position].getImagen().equals("chico4.gif")){
        		boton.setImageResource(R.drawable.chico4);
        	}else if (datos[position].getImagen().equals("chica1.gif")){
        		boton.setImageResource(R.drawable.chica1);
        	}else if (datos[position].getImagen().equals("chica3.gif")){
        		boton.setImageResource(R.drawable.chica3);
        	}else{
        		// Any other name is looked up as a file; if the file is absent, the image stays
        		// cleared.
        		File archivo = new File(ruta + datos[position].getImagen() );
        		//cargo la imagen del empleado si existe
        		if (archivo.exists()){
        			BitmapFactory.Options options=new BitmapFactory.Options();
        			// Decodes at one eighth of the width and height, e.g. an 800x600 photo becomes
        			// 100x75, which cuts the pixel count by a factor of 64.
        			options.inSampleSize=8;
        			
        			Bitmap preview_bitmap=null;
        			try {
        				FileInputStream entrada = new FileInputStream(archivo);
        				preview_bitmap = BitmapFactory.decodeStream(entrada, null, options);
        				entrada.close();
        				boton.setImageBitmap(preview_bitmap);
					} catch (IOException e) {
						// On a read failure the trace is printed and the button shows no bitmap;
						// bounds adjustment below is still switched on.
						e.printStackTrace();
					}
					boton.setAdjustViewBounds(true);
        		}
        	}
        }           
           
        
        label		 = (TextView)item.findViewById(R.id.label);                
        if (AltoLabel!=-1) label.setHeight(AltoLabel);
        if (AnchoLabel!=-1) label.setWidth(AnchoLabel);
        
        String apellidos="";
        if (datos[position].getApellidos().length()!=0){
        	// Only the first letter of the surname is kept and appended with no space, e.g. Ana
        	// with García shows as AnaG; an empty surname adds nothing.
        	apellidos =String.valueOf(datos[position].getApellidos().charAt(0));
        }
        label.setText(datos[position].getNombre()+apellidos);        
        label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // Without a configured size, the text falls back to 15 sp.
        if (SizeFuente!=-1) label.setTextSize(SizeFuente);
        else label.setTextSize(15);
        
        
        AsignarEventos(boton, label);
                
        return(item);
    }
    
	
	/**
	 * Reports the label text and the button's tag, which getView set to the row's Persona, so the
	 * listener gets the employee object itself.
	 */
	public void AsignarEventos(final ImageView objeto, final TextView label) {
		objeto.setOnClickListener( new OnClickListener() {	
			public void onClick(View vista) {
				listener.OnAdaptadorClick(label.getText().toString(), objeto.getTag());
			}
		});
	}
	public void setOnAdaptadorListener(OnAdaptadorListener oyente) {
		this.listener = oyente;
	}

	public int getAltoBoton() {
		return AltoBoton;
	}

	public void setAltoBoton(int altoBoton) {
		AltoBoton = altoBoton;
	}

	public int getAnchoBoton() {
		return AnchoBoton;
	}

	public void setAnchoBoton(int anchoBoton) {
		AnchoBoton = anchoBoton;
	}

	public int getAltoLabel() {
		return AltoLabel;
	}

	public void setAltoLabel(int altoLabel) {
		AltoLabel = altoLabel;
	}

	public int getAnchoLabel() {
		return AnchoLabel;
	}

	public void setAnchoLabel(int anchoLabel) {
		AnchoLabel = anchoLabel;
	}

	public int getSizeFuente() {
		return SizeFuente;
	}

	public void setSizeFuente(int sizeFuente) {
		SizeFuente = sizeFuente;
	}
	
	
   
}
