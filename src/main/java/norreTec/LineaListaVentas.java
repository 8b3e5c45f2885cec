package norreTec;

/** One charged sale in the list of sales: date, number, client, employee and total. */
public class LineaListaVentas {

	String fecha;
	long numfactura;
	String cliente;
	String empleado;
	double total;

	public LineaListaVentas(String fecha, long numfactura, String cliente, String empleado, double total) {
		this.fecha = fecha;
		this.numfactura = numfactura;
		this.cliente = cliente;
		this.empleado = empleado;
		this.total = total;
	}

	public String getFecha() {
		return fecha;
	}
	public long getNumfactura() {
		return numfactura;
	}
	public String getCliente() {
		return cliente;
	}
	public String getEmpleado() {
		return empleado;
	}
	public double getTotal() {
		return total;
	}
}
