package norreTec;

/** One line of a client's history: date, item sold, employee, price and sale number. */
public class HistoricoCliente {

	String fecha;
	String item;
	String empleado;
	String precio;
	long numfactura;

	public HistoricoCliente(String fecha, String item, String empleado, String precio, long numfactura) {
		this.fecha = fecha;
		this.item = item;
		this.empleado = empleado;
		this.precio = precio;
		this.numfactura = numfactura;
	}

	public String getFecha() {
		return fecha;
	}
	public String getItem() {
		return item;
	}
	public String getEmpleado() {
		return empleado;
	}
	public String getPrecio() {
		return precio;
	}
	public long getNumfactura() {
		return numfactura;
	}
}
