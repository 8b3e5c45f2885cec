package norreTec;

/** Payment method; a card is charged the exact amount. */
public class FormaPago {

	long codigo;
	String nombre;
	boolean esTarjeta;

	public FormaPago(long codigo, String nombre, boolean esTarjeta) {
		this.codigo = codigo;
		this.nombre = nombre;
		this.esTarjeta = esTarjeta;
	}

	public long getCodigo() {
		return codigo;
	}
	public String getNombre() {
		return nombre;
	}
	public boolean isEsTarjeta() {
		return esTarjeta;
	}
}
