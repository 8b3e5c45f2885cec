package norreTec;

/**
 * Product or service as the till sells it: code, name, section (familia) with its name, price and tax.
 * Two products are the same when code, name and section are (a product and a service may share a code).
 */
public class Producto {

	long codigo;
	String nombre;
	long familia;
	String nomfamilia;
	float precio;
	float impuesto;

	public Producto(long codigo, String nombre, long familia, String nomfamilia, float precio, float impuesto) {
		this.codigo = codigo;
		this.nombre = nombre;
		this.familia = familia;
		this.nomfamilia = nomfamilia;
		this.precio = precio;
		this.impuesto = impuesto;
	}

	public long getCodigo() {
		return codigo;
	}
	public String getNombre() {
		return nombre;
	}
	public long getFamilia() {
		return familia;
	}
	public float getPrecio() {
		return precio;
	}
	public float getImpuesto() {
		return impuesto;
	}

	@Override
	public int hashCode() {
		return 31 * (int) (codigo ^ (codigo >>> 32)) + (int) (familia ^ (familia >>> 32));
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Producto))
			return false;
		Producto other = (Producto) obj;
		return codigo == other.codigo && familia == other.familia
				&& (nombre == null ? other.nombre == null : nombre.equals(other.nombre));
	}
}
