package norreTec;

/** Printer stored in the impresoras table. */
public class Impresora {

	long codigo;
	String nombre;
	String modelo;
	String secuenciaCorte;
	String aperturaCajetin;
	String modoConexion;
	String ancho;
	String ip;

	public Impresora(long codigo, String nombre, String modelo, String secuenciaCorte,
			String aperturaCajetin, String modoConexion, String ancho, String ip) {
		this.codigo = codigo;
		this.nombre = nombre;
		this.modelo = modelo;
		this.secuenciaCorte = secuenciaCorte;
		this.aperturaCajetin = aperturaCajetin;
		this.modoConexion = modoConexion;
		this.ancho = ancho;
		this.ip = ip;
	}

	public long getCodigo() {
		return codigo;
	}
	public String getNombre() {
		return nombre;
	}
	public String getModelo() {
		return modelo;
	}
	public String getSecuenciaCorte() {
		return secuenciaCorte;
	}
	public String getAperturaCajetin() {
		return aperturaCajetin;
	}
	public String getModoConexion() {
		return modoConexion;
	}
	public String getAncho() {
		return ancho;
	}
	public String getIp() {
		return ip;
	}
}
