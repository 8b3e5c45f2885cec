/*
 * One line of a sale: a product, a quantity, the employee and sale type, plus money figures kept
 * in step as units and discounts change. Prices include tax, so the tax share is taken out of the
 * total as total - total/(1+rate/100). For example, a total of 121 at 21 gives 121 - 100 = 21. The
 * static helpers read lists of Object and cast each element to LineaDetalle, which they sum,
 * discount or group by tax rate. Two lines are equal when their employee and product match.
 */
package norreTec;

import java.text.NumberFormat;
import java.util.ArrayList;

public class LineaDetalle {
	
	Producto prod;	
	private float cantidad;
	private float total;
	private float impuesto;
	private float descuento;
	private float recargo;
	private float val_impuesto;
	private String tipo_venta;
	private float precio_unitario;
	Persona emp;
	
	

	/**
	 * The unit price is copied from the product and the total is price times quantity. For
	 * example, 12.1 × 10 gives 121, and at a rate of 21 that leaves 21 of tax. Discount and
	 * surcharge start at zero.
	 */
	public LineaDetalle(Producto prod, float cantidad, Persona emp, String tipo_venta){
		
		this.prod = prod;
		this.cantidad = cantidad;
		this.precio_unitario = prod.getPrecio();
		this.total = prod.getPrecio() * cantidad;
		this.emp = emp;
		
		//Actualizo el valor del impuesto que tenga el producto
		this.impuesto = prod.getImpuesto();
		this.val_impuesto = this.total - (this.total/(1+prod.getImpuesto()/100));
		this.descuento = 0;
		this.recargo = 0;
		this.tipo_venta = tipo_venta;		
	}
	
	//El constructor completo	
	
	public LineaDetalle(Producto prod, float cantidad, float total,
			float impuesto, float descuento, float recargo, float val_impuesto, String tipo_venta, float precio_unitario, Persona emp) {
		// Takes every figure as given, with no recomputing, so the caller must pass a tax value
		// that matches the total.
		super();
		this.prod = prod;
		this.cantidad = cantidad;
		this.total = total;
		this.impuesto = impuesto;
		this.descuento = descuento;
		this.recargo = recargo;
		this.val_impuesto = val_impuesto;
		this.tipo_venta = tipo_venta;
		this.precio_unitario = precio_unitario;
		this.emp = emp;
	}
		
	public float getVal_impuesto() {
		return val_impuesto;
	}

	public void setVal_impuesto(float val_impuesto) {
		this.val_impuesto = val_impuesto;
	}
	
	public Persona getEmp() {
		return emp;
	}

	public void setEmp(Persona emp) {
		this.emp = emp;
	}
	
	public Producto getProd() {
		return prod;
	}
	public void setProd(Producto prod) {
		this.prod = prod;
	}
	public float getCantidad() {
		return cantidad;
	}
	public void setCantidad(float cantidad) {
		this.cantidad = cantidad;
	}
	public float getTotal() {
		return total;
	}
	
	public float getImpuesto() {
		return impuesto;
	}

	public void setImpuesto(float impuesto) {
		this.impuesto = impuesto;
	}

	public void setTotal(float total) {
		this.total = total;
	}
	
	
	public float getDescuento() {
		return descuento;
	}


	public void setDescuento(float descuento) {
		this.descuento = descuento;
	}

	/**
	 * Adds to the total alone. The quantity and val_impuesto keep their old values.
	 */
	public void AumentaPrecio(float precio) {
			
		this.total = this.total + precio;		
	}
	
/**
 * The added units are priced at the product's current price, not at the stored precio_unitario.
 * The tax is worked out again from the new total with the stored rate.
 */
public void AumentaUnidadesYPrecio(float unidades) {
				
		cantidad   = cantidad + unidades;
		total      = total + (prod.getPrecio() * unidades);
		val_impuesto = (total - (total/(1+impuesto/100)));
	}
	
/**
 * descuento is a percentage; the amount is added to any earlier discount, and the tax is worked
 * out again.
 */
public void AplicaPorcentajeDescuento(float descuento) {
	
	// The discount is taken from the current total. Two 10% calls on 100 take 10 and then 9,
	// leaving 81 with an accumulated discount of 19.
	float valdescuento = this.total * (descuento/100);
		
	this.descuento = this.descuento + valdescuento;
	this.total      = total - valdescuento;
	val_impuesto = (total - (total/(1+impuesto/100)));
}



	public String getTipo_venta() {
	return tipo_venta;
}

public void setTipo_venta(String tipo_venta) {
	this.tipo_venta = tipo_venta;
}

	/**
	 * The hash uses employee and product, the fields equals compares.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((emp == null) ? 0 : emp.hashCode());
		result = prime * result + ((prod == null) ? 0 : prod.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality depends on the employee and the product only, so two lines for the same product
		// and employee count as the same whatever their quantities.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LineaDetalle other = (LineaDetalle) obj;
		if (!emp.equals(other.emp))
			return false;
		if (prod == null) {
			if (other.prod != null)
				return false;
		} else if (!prod.equals(other.prod))
			return false;

		return true;
	}
	
	/**
	 * The totals are summed and then rounded to two decimals. An empty list gives 0.
	 */
	public static float SumaDetalles(ArrayList<Object> detalles) {
		
		float suma = 0;
		
		for (int i = 0; i < detalles.size(); i++) {
			
			LineaDetalle linea = (LineaDetalle)detalles.get(i);
			
			suma = suma + linea.getTotal();
			
		}
		
		return redondeo(suma);
	}
	
	/**
	 * Scales to hundredths and rounds with Math.rint, so 12.3456 becomes 1234.56, then 1235, then
	 * 12.35.
	 */
	private static float redondeo(float valor) {
				
		return (float) ((Math.rint(valor*100))/100);			
	}
	
	/**
	 * Each line is changed in place. The returned list is new but holds the same line objects as
	 * detalles.
	 */
	public static ArrayList<Object> aplicaDescuento(ArrayList<Object> detalles, float descuento){
		
		ArrayList<Object> resultado = new ArrayList<Object>();
		
		for (int i = 0; i < detalles.size(); i++) {
			
			LineaDetalle linea = (LineaDetalle)detalles.get(i);
			linea.AplicaPorcentajeDescuento(descuento);
			resultado.add(linea);				
		}
		
		return resultado;			
	}

	@Override
	public String toString() {
		return "LineaDetalle [prod=" + prod.getNombre() + ", cantidad=" + cantidad
				+ ", total=" + total + ", impuesto=" + impuesto
				+ ", descuento=" + descuento + ", recargo=" + recargo
				+ ", val_impuesto=" + val_impuesto + ", tipo_venta="
				+ tipo_venta + ", precio_unitario=" + precio_unitario
				+ ", emp=" + emp + "]";
	}
	
	/**
	 * Unlike SumaDetalles, this sum is not rounded.
	 */
	public static float SumaImpuestos(ArrayList<Object> detalles) {
		
		float suma = 0;
		
		for (int i = 0; i < detalles.size(); i++) {
			
			LineaDetalle linea = (LineaDetalle)detalles.get(i);
			
			suma = suma + linea.getVal_impuesto();
			
		}
		
		return suma;
	}
	
	public static float SumaDescuentos(ArrayList<Object> detalles) {
		
		float suma = 0;
		
		for (int i = 0; i < detalles.size(); i++) {
			
			LineaDetalle linea = (LineaDetalle)detalles.get(i);			
			
			suma = suma + linea.getDescuento();
			
		}
		
		return suma;
	}	

	public static float SumaRecargos(ArrayList<Object> detalles) {
		
		float suma = 0;
		
		for (int i = 0; i < detalles.size(); i++) {
			
			LineaDetalle linea = (LineaDetalle)detalles.get(i);			
			
			suma = suma + linea.getRecargo();
			
		}
		
		return suma;
	}	
		
	/**
	 * For each line, adds up val_impuesto over every line with the same rate and builds one text
	 * per rate, keeping the order in which rates first appear. For example, rates 21, 10 and 21
	 * with taxes 2, 1 and 3 give "21.0% <nomImpuesto> = " plus formato.format(5), and then the
	 * 10.0% entry with 1.
	 */
	public static ArrayList<String> DesgloseImpuestos(ArrayList<Object> detalles, String nomImpuesto, NumberFormat formato) {
		
		ArrayList<String> resultado = new ArrayList<String>();
		
		for (int i = 0; i < detalles.size(); i++) {
			
			LineaDetalle linea = (LineaDetalle)detalles.get(i);		
			
			float tipo = linea.getImpuesto();
			float valImpuesto = 0;
			
			for (int j = 0; j < detalles.size(); j++) {
				
				LineaDetalle otraLinea = (LineaDetalle)detalles.get(j);
				
				// Rates are grouped by exact float equality.
				if (tipo == otraLinea.getImpuesto()){
					
					valImpuesto = valImpuesto + otraLinea.getVal_impuesto();
				}						
			}
			
			String desglose = String.valueOf(tipo) + "% " + nomImpuesto + " = " + formato.format(valImpuesto);

			// Each line with a repeated rate builds the same string again, and this check drops
			// it.
			if(!resultado.contains(desglose)){
				
				resultado.add(desglose);
			}						
		}		
		
		return resultado;
	}

	public float getPrecio_unitario() {
		return precio_unitario;
	}

	public void setPrecio_unitario(float precio_unitario) {
		this.precio_unitario = precio_unitario;
	}

	public float getRecargo() {
		return recargo;
	}

	public void setRecargo(float recargo) {
		this.recargo = recargo;
	}
	
	

}
