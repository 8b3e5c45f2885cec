package norreTec;

/** Section of the till with the products or services it shows. */
public class Familia {

	long codigo;
	String nombre;
	Producto[] productos;

	public Familia(long codigo, String nombre, Producto[] productos) {
		this.codigo = codigo;
		this.nombre = nombre;
		this.productos = productos;
	}

	public long getCodigo() {
		return codigo;
	}
	public String getNombre() {
		return nombre;
	}
	public Producto[] getProductos() {
		return productos;
	}
}
