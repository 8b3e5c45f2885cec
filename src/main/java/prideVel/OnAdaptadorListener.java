/*
 * Callback through which the adapters report taps. Its six methods carry different mixes of texts,
 * the bound object, a position or an image, and an implementer must provide them all.
 */
package prideVel;

import android.graphics.Bitmap;

public interface OnAdaptadorListener {	
	public void OnAdaptadorClick(String texto, String texto2, Object objeto);
	public void OnAdaptadorClick(String texto, Object objeto);
	public void OnAdaptadorClick(String texto, Object objeto, int posicion);
	public void OnAdaptadorClick(String texto, String texto2);
	public void OnAdaptadorClick(Bitmap imagen, String texto);
	public void OnAdaptadorLongClick(String texto, String texto2, Object objeto, int posicion);
}
