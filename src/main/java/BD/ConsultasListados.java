/*
 * Builds the read-only SQL queries behind the sales reports and returns each result as an SQLite
 * Cursor. Every method takes an open database and two Calendars that bound the period. It turns
 * them into day-only year-month-day literals and filters invoice headers by date with an inclusive
 * BETWEEN. Where detail lines are used, each is tied to its header by matching num_factura to
 * numero, and payment method and client come through left joins so invoices lacking either still
 * appear. No state is shared between calls; each call runs one query and passes the open cursor to
 * the caller, who must close it.
 */
package BD;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.Date;
import java.util.Calendar;

public class ConsultasListados {
	
	// PARA EL LISTADO DE CAJA DIARIA
	public static Cursor cajaDiariaGeneral (SQLiteDatabase db, Calendar calD, Calendar calH) {
		String Consulta;
		// Wrapping the milliseconds in java.sql.Date makes toString give only the date as
		// yyyy-mm-dd in the default time zone, so the time of day held by the Calendar is dropped.
		Date fDesde = new java.sql.Date(calD.getTime().getTime());
		Date fHasta = new java.sql.Date(calH.getTime().getTime());
		
		// Gives one row per invoice line. Importe is precio minus impuesto, so precio is taken as
		// tax-included: a line with precio 12.10 and impuesto 2.10 shows Importe 10.00. When the
		// client is missing, the concatenated Cliente is NULL.
		Consulta = "Select cabecera_factura.numero as Factura, "+
					"      strftime('%d/%m/%Y',cabecera_factura.fecha) as Fecha, "+
					"      (clientes.nombre || ' ' || clientes.apellidos)as Cliente,"+
					"\t\t\tdetalle_factura.producto as Concepto,"+
					"\t\t\tdetalle_factura.nombreempleado as Empleado,"+
					"\t\t\tformaspago.nombre as 'Forma Pago',"+
					"\t\t\tROUND(detalle_factura.precio-detalle_factura.impuesto,2) as Importe,"+
					"\t\t\tROUND(detalle_factura.descuento,2) as Dcto,"+
					"\t\t\tROUND(detalle_factura.impuesto,2) as Impuesto,"+
					"\t\t\tdetalle_factura.precio as Total, "+
					"\t\t\tdetalle_factura.tipo_venta as TipoItem "+
					"from detalle_factura,Cabecera_factura "+
					"left join formaspago on cabecera_factura.pago=formaspago.codigo "+
					"left join clientes on cabecera_factura.cliente = clientes.codigo "+
					"where detalle_factura.num_factura=cabecera_factura.numero "+
					"  and cabecera_factura.fecha between '"+fDesde+"' and '"+fHasta+"' "+
					"order by cabecera_factura.fecha desc, cabecera_factura.numero desc";
		
		// Newest invoices come first, and lines of the same invoice stay together because numero
		// is the second sort key.
		return db.rawQuery(Consulta, null);
		
	}
	
	// PARA EL LISTADO DE TOTALES POR FORMAS DE PAGO
	public static Cursor totalesXFormasPago (SQLiteDatabase db, Calendar calD, Calendar calH) {
		String Consulta;
		Date fDesde = new java.sql.Date(calD.getTime().getTime());
		Date fHasta = new java.sql.Date(calH.getTime().getTime());
		
		// Sums header totals rather than line prices, giving one row per payment method name.
		// Invoices whose pago has no match in formaspago fall into a single group with a NULL
		// name, which SQLite sorts first in ascending order.
		Consulta = "Select formaspago.nombre as 'Forma Pago', "+
					"sum(cabecera_factura.total) as Total "+
					"from Cabecera_factura "+
					"left join formaspago on cabecera_factura.pago=formaspago.codigo "+
					"where cabecera_factura.fecha between '"+fDesde+"' and '"+fHasta+"' "+
					"group by formaspago.nombre  order by formaspago.nombre asc";
		
				
		return db.rawQuery(Consulta, null);
	}
	
	
	// PARA EL LISTADO de VENTAS DE PRODUCTOS POR SECCIONES
	public static Cursor VentasProductosXSecciones (SQLiteDatabase db, Calendar calD, Calendar calH, String tipo) {
		String Consulta;
		Date fDesde = new java.sql.Date(calD.getTime().getTime());
		Date fHasta = new java.sql.Date(calH.getTime().getTime());
		
		// Same columns as the daily cash listing plus the section name; the FROM clause is
		// appended below according to tipo.
		Consulta = "Select cabecera_factura.numero as Factura, "+
				"      strftime('%d/%m/%Y',cabecera_factura.fecha) as Fecha, "+
				"      (clientes.nombre || ' ' || clientes.apellidos)as Cliente, "+
				"      detalle_factura_aux.producto as Concepto, "+
				"      detalle_factura_aux.nombreempleado as Empleado, "+
				"      formaspago.nombre as 'Forma Pago', "+
				"      ROUND(detalle_factura_aux.precio-detalle_factura_aux.impuesto,2) as Importe, "+
				"      ROUND(detalle_factura_aux.descuento,2) as Dcto, "+
				"      ROUND(detalle_factura_aux.impuesto,2) as Impuesto, "+
				"      detalle_factura_aux.precio as Total, "+
				"      detalle_factura_aux.tipo_venta as TipoItem, "+
				"      detalle_factura_aux.seccion as seccion";
		// Producto
		if (tipo.equals("P")) {
			// The inner query keeps only lines of the chosen sale type and attaches the section
			// name. Because the section match sits in the WHERE clause, lines whose item or
			// section row is missing are dropped. Rows are sorted by section name in descending
			// order.
			Consulta +="  from (select detalle_Factura.*, seccion.nombre as seccion"+
					"          from detalle_factura left join productos on detalle_factura.codigo = productos.codigo, seccion"+
					"         where detalle_factura.tipo_venta = 'P' and seccion.codigo = productos.seccion) as detalle_factura_aux,"+
					"       Cabecera_factura left join formaspago on cabecera_factura.pago=formaspago.codigo "+
					"left join clientes on cabecera_factura.cliente = clientes.codigo"+ 
					" where detalle_factura_aux.num_factura=cabecera_factura.numero"+
					"       and cabecera_factura.fecha between '"+fDesde+"' and '"+fHasta+"'"+
					" order by seccion desc, cabecera_factura.fecha desc, cabecera_factura.numero desc";					
		}
		else {
			// Servicio
			Consulta +="  from (select detalle_Factura.*, seccion.nombre as seccion"+
					"          from detalle_factura left join servicios on detalle_factura.codigo = servicios.codigo, seccion"+
					"         where detalle_factura.tipo_venta = 'S' and seccion.codigo = servicios.seccion) as detalle_factura_aux,"+
					"       Cabecera_factura left join formaspago on cabecera_factura.pago=formaspago.codigo "+
					"left join clientes on cabecera_factura.cliente = clientes.codigo"+ 
					" where detalle_factura_aux.num_factura=cabecera_factura.numero"+
					"       and cabecera_factura.fecha between '"+fDesde+"' and '"+fHasta+"'"+
					" order by seccion desc, cabecera_factura.fecha desc, cabecera_factura.numero desc";
		}
		return db.rawQuery(Consulta, null);
	}
	
	
	/**
	 * Filters lines by sale type with LIKE, so a wildcard such as "%" returns every type. Under
	 * SQLite's default LIKE, ASCII letters match regardless of case.
	 */
	public static Cursor VentasXTipoItem (SQLiteDatabase db, Calendar calD, Calendar calH, String tipo_venta) {
		String Consulta;
		Date fDesde = new java.sql.Date(calD.getTime().getTime());
		Date fHasta = new java.sql.Date(calH.getTime().getTime());
		
		Consulta = "Select cabecera_factura.numero as Factura, "+
					"      strftime('%d/%m/%Y',cabecera_factura.fecha) as Fecha, "+
					"      (clientes.nombre || ' ' || clientes.apellidos)as Cliente,"+
					"\t\t\tdetalle_factura.producto as Concepto,"+
					"\t\t\tdetalle_factura.nombreempleado as Empleado,"+
					"\t\t\tformaspago.nombre as 'Forma Pago',"+
					"\t\t\tROUND(detalle_factura.precio-detalle_factura.impuesto,2) as Importe,"+
					"\t\t\tROUND(detalle_factura.descuento,2) as Dcto,"+
					"\t\t\tROUND(detalle_factura.impuesto,2) as Impuesto,"+
					"\t\t\tdetalle_factura.precio as Total, "+
					"\t\t\tdetalle_factura.tipo_venta as TipoItem "+
					"from detalle_factura,Cabecera_factura "+
					"left join formaspago on cabecera_factura.pago=formaspago.codigo "+
					"left join clientes on cabecera_factura.cliente = clientes.codigo "+
					"where detalle_factura.num_factura=cabecera_factura.numero "+
					"  and detalle_factura.tipo_venta like ? "+
					"   and cabecera_factura.fecha between '"+fDesde+"' and '"+fHasta+"' "+
					"order by cabecera_factura.fecha desc, cabecera_factura.numero desc";
		
		// El tipo de venta se pasa como parámetro para no insertarlo en el SQL
		return db.rawQuery(Consulta, new String[] { String.valueOf(tipo_venta) });
	}
	
	
	public static Cursor VentasXEmpleado (SQLiteDatabase db, Calendar calD, Calendar calH) {
		String Consulta;
		Date fDesde = new java.sql.Date(calD.getTime().getTime());
		Date fHasta = new java.sql.Date(calH.getTime().getTime());
		
		// Gives one row per employee code and sale type, with the line prices summed.
		// nombreempleado is not grouped, so SQLite takes its value from one row of each group.
		Consulta = "select det_1.nombreempleado as nombre, det_1.codempleado as codempleado,det_1.tipo_venta as tipoitem,"+
						"sum(det_1.precio) as total "+
						"from (detalle_Factura inner join cabecera_factura on detalle_factura.num_factura=cabecera_factura.numero) as det_1 "+
						"where det_1.fecha between '"+fDesde+"' and '"+fHasta+"' "+
						"group by det_1.codempleado, det_1.tipo_venta order by det_1.codempleado";
		return db.rawQuery(Consulta, null);
	}
	
	
	public static Cursor ImpuestosRepercutidos (SQLiteDatabase db, Calendar calD, Calendar calH) {
		String Consulta;
		Date fDesde = new java.sql.Date(calD.getTime().getTime());
		Date fHasta = new java.sql.Date(calH.getTime().getTime());
		
		// Gives one row per header date and tax type, with tax and line totals summed. Rows are
		// ordered by tax type and then by date, so each tax type's days appear in sequence.
		Consulta = "Select detalle_factura.tipoimpuesto, strftime('%d/%m/%Y',cabecera_factura.fecha) as fecha,"+
						"sum(detalle_factura.impuesto) as impuesto,sum(detalle_factura.precio)as total "+
						"from detalle_factura inner join cabecera_factura on detalle_factura.num_factura=cabecera_factura.numero "+
						"where cabecera_factura.fecha between '"+fDesde+"' and '"+fHasta+"' "+
						"group by cabecera_factura.fecha,detalle_factura.tipoimpuesto order by detalle_factura.tipoimpuesto, cabecera_factura.fecha";
		
		return db.rawQuery(Consulta, null);
		
	}
	
	
}
