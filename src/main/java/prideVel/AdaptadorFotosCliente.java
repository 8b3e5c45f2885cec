/*
 * Feeds a Gallery with customer photos named in a string array, loading each from the
 * external-storage clients folder as a downsampled bitmap. The constructor reads the screen
 * density label and the gallery item background from the HelloGallery style once. getView uses
 * both to size and frame each photo. getCount follows the array length, while getItem and
 * getItemId return the position.
 */
package prideVel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import norreTec.DetectorDensidad;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import tpv.caja.R;

public class AdaptadorFotosCliente extends BaseAdapter {
	
    private Context mContext; 
    int mGalleryItemBackground; 
    OnAdaptadorListener listener;
    String[] fotos;
    
    private String densidad="";
    
    public AdaptadorFotosCliente(Context context, String[] pfotos, DisplayMetrics dm) { 
                   
            mContext = context; 
            densidad=DetectorDensidad.DensidadPantalla(dm);
            
            TypedArray atributos = mContext.obtainStyledAttributes(R.styleable.HelloGallery);    
            // Index 0 of the HelloGallery styleable; 0 is the fallback when the theme defines no
            // value.
            mGalleryItemBackground = atributos.getResourceId(0, 0);//Asigno el fondo de la imagen según lo definido en los atributos
            
            fotos=pfotos;
           
            // The TypedArray has to be recycled once the resource id has been read from it.
            atributos.recycle(); 
    }    
    @Override 
    public int getCount() { return fotos.length; } 
    @Override 
    public Object getItem(int position) { return position; } 
    @Override 
    public long getItemId(int position) { return position; } 
    
     
    @Override 
    public View getView(final int position, View convertView, ViewGroup parent) {    
    	
         // A new ImageView is built on every call and convertView is ignored, so no photo can
         // carry over from another position.
         ImageView imageView = new ImageView(mContext);
         File archivo = new File(Environment.getExternalStorageDirectory() + "/solver/imagenes/clientes/" + fotos[position]);
    	
         // Only an existing file is decoded, at one eighth of each dimension, e.g. 1600x1200
         // becomes 200x150.
         if (archivo.exists()){
        	 //cargo la foto del cliente si existe
        	 BitmapFactory.Options options=new BitmapFactory.Options();
 			
        	 //bajo la resolucion a una fraccion
        	 options.inSampleSize=8;       	         	
        	 
        	 Bitmap preview_bitmap=null;
        	 try {
        		 FileInputStream entrada = new FileInputStream(archivo);
        		 preview_bitmap = BitmapFactory.decodeStream(entrada, null, options);
        		 entrada.close();
        		 imageView.setImageBitmap(preview_bitmap);
        	 } catch (IOException e) {
        		 e.printStackTrace();
        	 }
             
             // Sets a fixed cell size by density label, e.g. 175x125 pixels for ALTA; when none of
             // the three branches matches, no layout params are set here.
             if (densidad=="ALTA"){
            	 imageView.setLayoutParams(new Gallery.LayoutParams(175,125));
             }else if (densidad=="MEDIA"){
            	 imageView.setLayoutParams(new Gallery.LayoutParams(125,100));
             }else if (densidad=="BAJA"){
            	 imageView.setLayoutParams(new Gallery.LayoutParams(100,75));
             }
             
             // FIT_XY stretches the bitmap to fill the cell, so the photo's aspect ratio is not
             // kept.
             imageView.setScaleType(ImageView.ScaleType.FIT_XY); 
             imageView.setBackgroundResource(mGalleryItemBackground);
         }
         // A missing photo yields the empty view.
         
         return imageView;
    }
    
}
