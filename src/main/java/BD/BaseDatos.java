package BD;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import norreTec.Familia;
import norreTec.FormaPago;
import norreTec.Formatos;
import norreTec.HistoricoCliente;
import norreTec.Impresora;
import norreTec.LineaDetalle;
import norreTec.LineaListaVentas;
import norreTec.Persona;
import norreTec.Producto;

import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

public class BaseDatos {
	// Funciones para crear matrices de objeto a partir de las tablas de la base
	// de datos.
	// En cada función se devuelve el código suficiente para leer los datos de
	// la base de datos y
	// crear la matriz correspondiente con dichos datos
	/***
	 * Devuleve el objeto SQLiteDatabase necesario para trabajar en la base de
	 * datos
	 * 
	 * @param actividad
	 *            : actividad que originalmente crea la conexión con la base de
	 *            datos
	 * @return objeto SQLiteDatabase
	 */
	public static SQLiteDatabase CreaConexionBD(Activity actividad) {
		// Opens "peluqueria.db" at schema version 3; raising this number is what makes the helper
		// run its upgrade step.
		hosteleriaSQLiteHelper hostDBH = new hosteleriaSQLiteHelper(actividad,
				"peluqueria.db", null, 3);
		return hostDBH.getWritableDatabase();
	}

	/**
	 * Clears all sections and products and creates 10 sections with 20 products each; product
	 * codes continue across sections, so section 2 holds codes 21 to 40.
	 */
	public static void InsertarItemsDePrueba(SQLiteDatabase db) {
		// Borro las tablas de secciones y productos
		db.execSQL("delete from seccion");
		db.execSQL("delete from productos");
		if (db != null) {
			int ultCodigo = 0;
			// Creo 10 secciones con 20 productos cada una:
			for (int i = 1; i <= 10; i++) {
				int codigoprod = 0;
				int codigo = i;
				String nombre = "Seccion " + i;
				db.execSQL("insert into seccion (codigo,nombre) values (" + codigo + ",'"
						+ nombre + "');");
				// Por cada sección creo 20 productos
				for (int j = 1; j <= 20; j++) {
					codigoprod = ultCodigo + j;
					String nombreProd = "Producto " + j + " Seccion " + i;
					db.execSQL("insert into productos (codigo,nombre,seccion,precio) values (" + codigoprod
							+ ",'" + nombreProd + "'," + i + ",0.5);");
				}
				ultCodigo = codigoprod;
			}
		}
	}

	/**
	 * Recreates section 1000 with 35 products coded 1001 to 1035.
	 */
	public static void InsertarItems(SQLiteDatabase db) {
		// Borro la sección 1000 y sus productos
		db.execSQL("delete from seccion where codigo = 1000");
		db.execSQL("delete from productos where seccion = 1000");
		if (db != null) {
			int ultCodigo = 1000;
			int codigo = 1000;
			String nombre = "Seccion " + 1000;
			db.execSQL("insert into seccion (codigo,nombre) values (" + codigo + ",'" + nombre
					+ "');");
			for (int j = 1; j <= 35; j++) {
				int codigoprod = ultCodigo+j;
				String nombreProd = "Producto " + j + " Seccion 1000";
				db.execSQL("insert into productos (codigo,nombre,seccion) values (" + codigoprod + ",'"
						+ nombreProd + "',1000);");
			}
		}
	}

	/***
	 * Crea una MatrizFamilias con todas las familias. En cada familia se llama
	 * al metodo de la clase que devuelve una matriz de productos para dicha
	 * familia
	 * 
	 * @param db
	 *            : conexión con la base de datos
	 * @param tipo
	 *            : "P" -> matriz de familias de productos "S" -> matriz de
	 *            familias de servicios
	 * @return MatrizFamilias : Devuelve una matriz de objetos de tipo Familia
	 *         todas las familias
	 */
	public static Familia[] CrearMatrizFamilias(SQLiteDatabase db, String tipo) {
		int i = 0;
		// Creo la matriz de familias
		String Consulta = "Select * from seccion";
		// Si la matriz de familias es de servicios compruebo aquellas secciones
		// que tienen servicios
		if (tipo == "S") {
			Consulta += " where codigo in (Select seccion from servicios)";
		} else if (tipo == "P") {
			// Si la matriz de familias es de productos compruebo aquellas
			// secciones que tienen productos
			Consulta += " where codigo in (Select seccion from productos)";
		}
		Cursor c = db.rawQuery(Consulta, null);
		// Crea la matriz del tamaño del número de registros obtenidos en la
		// consulta
		// Esto asegura que todos los registros se añadan a la matriz
		Familia[] resultado = new Familia[c.getCount()];
		// Si hay elementos en el cursor
		if (c.moveToFirst()) {
			do {
				Producto[] prod = null;
				if (tipo == "S") {
					// si la matriz es de servicios llamo al metodo de la clase
					// que crea una matriz de servicios
					prod = CrearMatrizServiciosxFamilia(db, c.getLong(0));
				} else if (tipo == "P") {
					// si la matriz es de productos llamo al metodo de la clase
					// que crea una matriz de productos
					prod = CrearMatrizProductosxFamilia(db, c.getLong(0));
				}
				// Se crea el objeto Familia y se añade a la matriz
				resultado[i] = new Familia(c.getLong(0), c.getString(1), prod);
				i++;
			} while (c.moveToNext());
		}
		c.close();
		return resultado;
	}

	/***
	 * Crea una MatrizEmpleado con todos los empleados actualmente en la base de
	 * datos
	 * 
	 * @param db
	 *            : conexión con la base de datos
	 * @return Devuelve una matriz de objetos de tipo Persona con todos los
	 *         empleados
	 */
	public static Persona[] CrearMatrizEmpleados(SQLiteDatabase db) {
		int i = 0;
		String Consulta = "Select * from empleados";
		Cursor c = db.rawQuery(Consulta, null);
		Persona[] resultado = new Persona[c.getCount()];
		if (c.moveToFirst()) {
			do {
				resultado[i] = new Persona(c.getLong(0), c.getString(1),
						c.getString(2), c.getString(c.getColumnIndex("foto")));
				i++;
			} while (c.moveToNext());
		}
		c.close();
		return resultado;
	}
	
	//Crea un HashTable con los empleados de la base de datos
	public static Hashtable<Long, Persona> CrearHashTableEmpleados(SQLiteDatabase db) {
		Hashtable<Long, Persona> resultado = new Hashtable<Long,Persona>();
		String Consulta = "Select * from empleados";
		Cursor c = db.rawQuery(Consulta, null);
		if (c.moveToFirst()) {
			do {
				Persona e = new Persona(c.getLong(0), c.getString(1),
						c.getString(2), c.getString(c.getColumnIndex("foto")));
				resultado.put(e.getCodigo(), e);
			} while (c.moveToNext());
		}
		c.close();
		return resultado;

	}

	/***
	 * Devuelve la matriz de productos para una familia de productos
	 * 
	 * @param db
	 *            : conexión con la base de datos
	 * @param codFam
	 *            : Código de la familia (-1 para todas)
	 * @return MatrizProdXFam : Devuelve una matriz de objetos de tipo producto.
	 */
	public static Producto[] CrearMatrizProductosxFamilia(SQLiteDatabase db, long codFam) {
		// creo el select para cargar los productos de la base de datos
		int i = 0;
		// Only products whose section exists are returned because of the join with seccion.
		// Results are sorted by product name.
		String Consulta = "select productos.codigo,productos.nombre,productos.seccion,productos.impuesto,seccion.nombre as nomseccion,productos.precio "
				+ " from productos,seccion" + " where productos.seccion = seccion.codigo";
		// A codFam of -1 lists items from all sections.
		if (codFam != -1)
			Consulta += " and productos.seccion = " + codFam;
		// Ordeno los productos por el nombre del propio producto
		Consulta += " order by productos.nombre asc";
		Cursor c = db.rawQuery(Consulta, null);
		Producto[] resultado = new Producto[c.getCount()];
		// recorro todos los registros de la tabla productos y los cargo en la
		// matriz que devuelvo
		if (c.moveToFirst()) {
			do {
				resultado[i] = new Producto(c.getLong(0), c.getString(1),
						c.getLong(c.getColumnIndex("seccion")),
						c.getString(c.getColumnIndex("nomseccion")),
						c.getFloat(c.getColumnIndex("precio")),
						c.getFloat(c.getColumnIndex("impuesto")));
				i++;
			} while (c.moveToNext());
		}
		c.close();
		return resultado;
	}

	// Devuelve un objeto producto correspondiente al código leído como parámetro
	public static Producto crearItemxCodigo(SQLiteDatabase db, long cod, String tipo) {
		Producto resultado = null;
		String tabla = "productos";
		if (tipo.equalsIgnoreCase("S"))
			tabla = "servicios";
		// creo el select para cargar el producto o servicio de la base de datos
		String Consulta = "select "+tabla+".codigo,"
				+ "       "+tabla+".nombre,"
				+ "       "+tabla+".seccion,"
				+ "       "+tabla+".impuesto,"
				+ "       seccion.nombre as nomseccion,"
				+ "       "+tabla+".precio"
				+ "  from "+tabla+",seccion where "+tabla+".seccion = seccion.codigo"
				+ "   and "+tabla+".codigo = " + cod;
		Cursor c = db.rawQuery(Consulta, null);
		// creo el objeto con el registro encontrado
		if (c.moveToFirst()) {
			// If more than one row matched, the last one wins.
			do {
				resultado = new Producto(c.getLong(0), c.getString(1),
						c.getLong(c.getColumnIndex("seccion")),
						c.getString(c.getColumnIndex("nomseccion")),
						c.getFloat(c.getColumnIndex("precio")),
						c.getFloat(c.getColumnIndex("impuesto")));
			} while (c.moveToNext());
		}
		c.close();
		return resultado;
	}

	public static Producto[] CrearMatrizServiciosxFamilia(SQLiteDatabase db, long Codfam) {
		int i = 0;
		// creo el select para cargar los servicios de la base de datos
		String Consulta = "select servicios.codigo,servicios.nombre,servicios.seccion,servicios.impuesto,seccion.nombre as nomseccion,servicios.precio "
				+ " from servicios,seccion" + " where servicios.seccion = seccion.codigo";
		if (Codfam != -1)
			Consulta += " and servicios.seccion = " + Codfam;
		Consulta += " order by servicios.nombre asc";
		Cursor c = db.rawQuery(Consulta, null);
		Producto[] resultado = new Producto[c.getCount()];
		// recorro todos los registros de la tabla servicios y los cargo en la
		// matriz que devuelvo
		if (c.moveToFirst()) {
			do {
				resultado[i] = new Producto(c.getLong(0), c.getString(1),
						c.getLong(c.getColumnIndex("seccion")),
						c.getString(c.getColumnIndex("nomseccion")),
						c.getFloat(c.getColumnIndex("precio")),
						c.getFloat(c.getColumnIndex("impuesto")));
				i++;
			} while (c.moveToNext());
		}
		c.close();
		return resultado;
	}

	/**
	 * An empty table name returns null instead of an array.
	 */
	public static Persona[] CrearMatrizPersonas(SQLiteDatabase db, String tabla) {
		Persona[] resultado = null;
		if (tabla.length() > 0) {
			// creo el select para cargar las personas de la tabla indicada
			String Consulta = "select codigo,nombre,apellidos,foto "
					+ "  from " + tabla + " order by nombre asc";

			Cursor c = db.rawQuery(Consulta, null);
			resultado = new Persona[c.getCount()];
			// recorro todos los registros de la tabla y los cargo en
			// la
			// matriz que devuelvo
			int i = 0;
			if (c.moveToFirst()) {
				do {
					resultado[i] = new Persona(c.getLong(0), c.getString(1),
							c.getString(2), c.getString(3));
					i++;
				} while (c.moveToNext());
			}
			c.close();
		}
		return resultado;
	}

	public static FormaPago[] CrearMatrizFormasPago(SQLiteDatabase db, String tipo) {
		boolean esTarjeta=false;
		int i = 0;
		String Consulta = "Select codigo,nombre,estarjeta from formaspago";
		Cursor c = db.rawQuery(Consulta, null);
		FormaPago[] resultado = new FormaPago[c.getCount()];
		if (c.moveToFirst()) {
			do {
				// A payment method counts as card only when estarjeta is "SI", ignoring case; a
				// NULL in that column throws.
				esTarjeta = c.getString(2).equalsIgnoreCase("SI");
				resultado[i] = new FormaPago(c.getLong(0),c.getString(1),esTarjeta);
				i++;
			} while (c.moveToNext());
		}
		c.close();
		return resultado;
	}

	/**
	 * Returns an empty array, never null, when the client has no images.
	 */
	public static String[] ObtenerListaFotosCliente(SQLiteDatabase db, long CodCliente) {
		Cursor c = db.rawQuery("Select * from imagenes_cliente where codigo_cliente=" + CodCliente, null);
		String[] resultado;
		if (c.moveToFirst()) {
			resultado = new String[c.getCount()];
			int i = 0;
			do {
				resultado[i] = c.getString(c.getColumnIndex("imagen"));
				i++;
			} while (c.moveToNext());
		} else
			resultado = new String[0];
		c.close();
		return resultado;
	}

	// Obtiene los datos del cliente indicado por CodCliente
	public static Persona ObtenerDatosCliente(SQLiteDatabase db, long CodCliente) {
		Persona resultado = null;
		String Consulta = "select codigo,nombre,apellidos,foto,direccion,cp,poblacion,email,telefono,movil,observaciones,cif   "
				+ "from clientes where codigo = " + CodCliente;

		Cursor c = db.rawQuery(Consulta, null);
		if (c.moveToFirst()) {
			resultado = new Persona(c.getLong(0), c.getString(1),
					c.getString(2), c.getString(3), c.getString(4),
					c.getString(5), c.getString(6), c.getString(7),
					c.getString(8), c.getString(9), c.getString(10), c.getString(11));
		}
		c.close();
		return resultado;
	}
	// Obtiene los datos del cliente indicado por NumVenta
		public static Persona obtenerDatosClienteVentaXNumVenta(SQLiteDatabase db, long numVenta) {
			Persona resultado = null;
			String Consulta = "select codigo,nombre,apellidos,foto,direccion,cp,poblacion,email,telefono,movil,observaciones,cif   "
					+ "from clientes inner join cabecera_factura on clientes.codigo = cabecera_factura.cliente where cabecera_factura.numero=" + numVenta;

			Cursor c = db.rawQuery(Consulta, null);
			if (c.moveToFirst()) {
				resultado = new Persona(c.getLong(0), c.getString(1),
						c.getString(2), c.getString(3), c.getString(4),
						c.getString(5), c.getString(6), c.getString(7),
						c.getString(8), c.getString(9), c.getString(10), c.getString(11));
			}
			c.close();
			return resultado;
		}

	// Obtiene los datos del emplados indicado por CodEmpleado
	public static Persona ObtenerDatosEmpleado(SQLiteDatabase db, long CodEmpleado) {
		Persona resultado = null;
		String Consulta = "select codigo,nombre,apellidos,foto,direccion,cp,poblacion,email,telefono,movil,observaciones   "
				+ "from empleados where codigo = " + CodEmpleado;

		Cursor c = db.rawQuery(Consulta, null);
		if (c.moveToFirst()) {
			// Employees have no cif column, so an empty string is passed in that position.
			resultado = new Persona(c.getLong(0), c.getString(1),
					c.getString(2), c.getString(3), c.getString(4),
					c.getString(5), c.getString(6), c.getString(7),
					c.getString(8), c.getString(9), c.getString(10),"");
		}
		c.close();
		return resultado;
	}

	// Crea un nuevo cliente
	public static void GuardarNuevoCliente(SQLiteDatabase db, Persona cliente) {
		String sql = "Insert into clientes (nombre,apellidos,direccion,cp,poblacion,email,telefono,movil,observaciones,foto,cif) "
				+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// Codigo is not supplied, so the database assigns it.
		db.execSQL(sql, new Object[] { String.valueOf(cliente.getNombre()),
				String.valueOf(cliente.getApellidos()),
				String.valueOf(cliente.getDireccion()),
				String.valueOf(cliente.getCp()),
				String.valueOf(cliente.getPoblacion()),
				String.valueOf(cliente.getEmail()),
				String.valueOf(cliente.getTelefono()),
				String.valueOf(cliente.getMovil()),
				String.valueOf(cliente.getObservaciones()),
				String.valueOf(cliente.getImagen()),
				String.valueOf(cliente.getCIF()) });
	}

	// Devuelve el último código numérico guardado en la tabla
	public static long ObtenerUltimoCodigo(SQLiteDatabase db, String tabla) {
		// On an empty table max() gives a single NULL row, so the result is 0, not -1; -1 is
		// returned only if no row comes back at all.
		long resultado = -1;
		String Consulta = "Select max(codigo) as maximo from " + tabla;
		Cursor c = db.rawQuery(Consulta, null);
		if (c.moveToFirst()) {
			resultado = c.getLong(0);
		}
		c.close();
		return resultado;
	}

	// Modifica los datos del cliente
	public static void GuardarModificacionCliente(SQLiteDatabase db, Persona cliente) {
		// Only the code goes into the SQL text; every editable field is bound.
		String sql = "update clientes set nombre = ?, apellidos = ?, direccion = ?, cp = ?, poblacion= ?, email = ?, telefono = ?, movil = ?, observaciones = ?, foto= ?,cif=?"
				+ " where codigo= " + cliente.getCodigo();
		db.execSQL(sql, new Object[] { String.valueOf(cliente.getNombre()),
				String.valueOf(cliente.getApellidos()),
				String.valueOf(cliente.getDireccion()),
				String.valueOf(cliente.getCp()),
				String.valueOf(cliente.getPoblacion()),
				String.valueOf(cliente.getEmail()),
				String.valueOf(cliente.getTelefono()),
				String.valueOf(cliente.getMovil()),
				String.valueOf(cliente.getObservaciones()),
				String.valueOf(cliente.getImagen()),
				String.valueOf(cliente.getCIF()) });
	}

	/**
	 * Graba en las opciones del negocio los parámetros indicados
	 * 
	 * @param db
	 *            : conexión con la base de datos
	 * @param nombre
	 *            : nombre del negocio
	 * @param CIF
	 *            : CIF del negocio
	 * @param direccion
	 *            : dirección del negocio
	 * @param cp
	 *            : código postal del negocio
	 * @param poblacion
	 *            : población del negocio
	 * @param email
	 *            : email del negocio
	 * @param telefono
	 *            : telefono del negocio
	 * @param web
	 *            : web del negocio
	 */
	public static void GuardarOpciones(SQLiteDatabase db, String nombre, String CIF,
			String direccion, String cp, String poblacion, String email,
			String telefono, String web) {
		// Obtenemos los datos de las opciones configuradas.
		String Consulta = "Select nombre from Opciones";
		Cursor c = db.rawQuery(Consulta, null);
		// String.valueOf turns a null argument into the text "null", which is what gets stored.
		Object[] valores = new Object[] { String.valueOf(nombre),
				String.valueOf(direccion), String.valueOf(cp),
				String.valueOf(poblacion), String.valueOf(CIF),
				String.valueOf(telefono), String.valueOf(email),
				String.valueOf(web) };
		// The options table holds a single row: it is updated if any row exists, otherwise
		// created. The update has no where clause, so it rewrites every row.
		if (c.moveToFirst()) {
			String sql = "update opciones set nombre = ?, direccion= ?, cp= ?, poblacion= ?, cif= ?, telefono= ?, email= ?, web= ?";
			db.execSQL(sql, valores);
		} else {
			String sql = "Insert into opciones (nombre,direccion,cp,poblacion,cif,telefono,email,web) values (?, ?, ?, ?, ?, ?, ?, ?)";
			db.execSQL(sql, valores);
		}
		c.close();
	}
	/**
	 * Graba el registro de la aplicación
	 * 
	 * @param db
	 *            : conexión con la base de datos
	 * @param caja1,caja2,caja3,caja4,caja5,caja6
	 * 
	 */
	public static void guardarRegistro(SQLiteDatabase db, String caja1, String caja2,
			String caja3, String caja4, String caja5,String caja6) {
		// The registry keeps one row only; the old row is deleted before the new one is inserted.
		String sql = "Delete from registro";
		db.execSQL(sql);
		sql = "Insert into registro (caja1,caja2,caja3,caja4,caja5,caja6) values (?,?,?,?,?,?)";
		db.execSQL(sql, new Object[] { String.valueOf(caja1), String.valueOf(caja2),
				String.valueOf(caja3), String.valueOf(caja4), String.valueOf(caja5),
				String.valueOf(caja6) });
	}

	public static Hashtable<String, String> obtenerDatosOpciones(SQLiteDatabase db) {
		Hashtable<String, String> resultado = new Hashtable<String, String>();
		String Consulta = "Select * from opciones";
		Cursor c = db.rawQuery(Consulta, null);
		if (c.moveToFirst()) {
			// Keys are the column names in lower case so callers can look them up regardless of
			// the case used in the schema; NULL values become empty strings.
			for (int i = 0; i < c.getColumnCount(); i++) {
				if (c.getString(i) == null) {
					resultado.put(c.getColumnName(i).toLowerCase(),
							new String(""));
				} else {
					resultado
							.put(c.getColumnName(i).toLowerCase(), String
									.valueOf(c.getString(i)));
				}
			}
		} else {
			// With no options row the map still gets every column name, each mapped to an empty
			// string, so lookups never return null for a known column.
			for (int i = 0; i < c.getColumnCount(); i++) {
				resultado.put(c.getColumnName(i).toLowerCase(), "");
			}
		}
		c.close();
		return resultado;
	}

	/**
	 * Adds the number of products and services in a section, for example 3 products and 2 services
	 * give 5.
	 */
	public static int ObtenerNumProductosYServicios(SQLiteDatabase db, long codSeccion) {
		int resultado = 0;
		String Consulta = "select count(*) from productos where seccion = " + codSeccion;
		Cursor c = db.rawQuery(Consulta, null);
		if (c.moveToFirst()) {
			resultado = c.getInt(0);
		}
		c.close();
		Consulta = "select count(*) from servicios where seccion = " + codSeccion;
		c = db.rawQuery(Consulta, null);
		if (c.moveToFirst()) {
			resultado += c.getInt(0);
		}
		c.close();
		return resultado;
	}
	public static int ObtenerNumClientes(SQLiteDatabase db) {
		int resultado = 0;
		String Consulta = "select count(*) from clientes";
		Cursor c = db.rawQuery(Consulta, null);
		if (c.moveToFirst()) {
			resultado = c.getInt(0);
		}
		c.close();
		return resultado;
	}

	public static int ObtenerNumFacturas(SQLiteDatabase db) {
		int resultado = 0;
		String Consulta = "select count(*) from cabecera_factura";
		Cursor c = db.rawQuery(Consulta, null);
		if (c.moveToFirst()) {
			resultado = c.getInt(0);
		}
		c.close();
		return resultado;
	}

	public static int ObtenerNumDetalles(SQLiteDatabase db) {
		int resultado = 0;
		String Consulta = "select count(*) from detalle_factura";
		Cursor c = db.rawQuery(Consulta, null);
		if (c.moveToFirst()) {
			resultado = c.getInt(0);
		}
		c.close();
		return resultado;
	}

	public static void ActualizarAccesos(SQLiteDatabase db) {
		// Every options row is incremented; a NULL accesos stays NULL.
		String sql = "update opciones set accesos = accesos+1";
		db.execSQL(sql);
	}
	public static void ActualizarVersion(SQLiteDatabase db,String version) {
		String sql = "update opciones set Version = '"+version+"'";
		db.execSQL(sql);
	}

	/**
	 * Details are deleted before the header so no detail line is left pointing to a removed
	 * invoice number.
	 */
	public static void EliminarVenta(SQLiteDatabase db, long numero) {
		// Borro los detalles
		db.execSQL("delete from detalle_factura where num_factura = " + numero);
		// Borro la cabecera
		db.execSQL("delete from cabecera_factura where numero = " + numero);
	}

	public static void CrearLineaCabeceraFactura(SQLiteDatabase db, ArrayList<Object> detalles,
			Persona clienteActual, Persona empleadoActual, long codFPago) {
		// With no current client the invoice is stored against client code 0.
		long codigocliente = 0;
		if (clienteActual != null)
			codigocliente = clienteActual.getCodigo();
		// All header totals are recomputed from the detail lines, so the header always matches the
		// lines passed in, not any earlier stored values.
		float total = LineaDetalle.SumaDetalles(detalles);
		float impuestos = LineaDetalle.SumaImpuestos(detalles);
		float descuentos = LineaDetalle.SumaDescuentos(detalles);
		float recargos = LineaDetalle.SumaRecargos(detalles);
		String inserCabecera = "insert into cabecera_factura (cliente,total,impuesto,codigo_empleado,pago,"
				+ "descuento,recargo,tarjeta,efectivo,empleado) values ("
				+ codigocliente
				+ ","
				+ total
				+ ","
				+ impuestos
				+ ","
				+ empleadoActual.getCodigo()
				+ ","
				+ codFPago
				+ ","
				+ descuentos
				+ ","
				+ recargos
				+ ",0"
				+ ",0"
				+ ",?)";
		// The employee name is the only bound parameter; all numeric values are concatenated into
		// the SQL text, and tarjeta and efectivo are always written as 0.
		db.execSQL(inserCabecera, new Object[] { empleadoActual.getNombre()
				+ " "
				+ empleadoActual.getApellidos() });
	}

	/**
	 * Each element of detalles is cast to LineaDetalle; any other object type in the list throws
	 * ClassCastException.
	 */
	public static void CrearDetalleFactura(SQLiteDatabase db, ArrayList<Object> detalles, long numfactura) {
		for (int i = 0; i < detalles.size(); i++) {
			LineaDetalle linea = (LineaDetalle) detalles.get(i);
			String insertDetalle = "insert into detalle_factura (codigo,producto,unidades,precio,"
					+ "num_factura,descuento,recargo,precio_unit,impuesto,tipoimpuesto,codempleado,nombreempleado,tipo_venta) values ("
					+ linea.getProd().getCodigo()
					+ ",?,"
					+ linea.getCantidad()
					+ ","
					+ linea.getTotal()
					+ ","
					+ numfactura
					+ ","
					+ linea.getDescuento()
					+ ","
					+ linea.getRecargo()
					+ ","
					+ linea.getProd().getPrecio()
					+ ","
					+ linea.getVal_impuesto()
					+ ","
					+ linea.getImpuesto()
					+ ","
					+ linea.getEmp().getCodigo()
					+ ",?,'"
					+ linea.getTipo_venta()
					+ "')";
			// Product name and employee full name are bound as parameters; tipo_venta is quoted
			// into the text and later decides whether the line is read back from productos or
			// servicios.
			db.execSQL(insertDetalle, new Object[] {
					String.valueOf(linea.getProd().getNombre()),
					linea.getEmp().getNombre()
					+ " "
					+ linea.getEmp().getApellidos() });
		}
	}

	/**
	 * Returns the highest invoice number; callers can read it right after inserting a header to
	 * get the number for its details. On an empty table max() yields NULL, which getLong reads as
	 * 0.
	 */
	public static long ObtenerUltimoNumFactura(SQLiteDatabase db) {
		long resultado = -1;
		String Consulta = "Select max(numero) as maximo from cabecera_factura";
		Cursor c = db.rawQuery(Consulta, null);
		if (c.moveToFirst()) {
			resultado = c.getLong(0);
		}
		c.close();
		return resultado;
	}

	public static HistoricoCliente[] ObtenerHistorialCliente(SQLiteDatabase db, long codcliente) {
		Calendar calD = Calendar.getInstance();
		Calendar calH = Calendar.getInstance();
		// The history covers the last 365 days up to now; both ends are turned into java.sql.Date
		// so their text form is yyyy-mm-dd, which is what the between comparison on fecha uses as
		// strings.
		calD.add(Calendar.DATE, -365);
		java.sql.Date fDesde = new java.sql.Date(calD.getTime().getTime());
		java.sql.Date fHasta = new java.sql.Date(calH.getTime().getTime());
		// The date is reformatted to dd/mm/yyyy only for display; ordering still uses the raw
		// fecha column, so rows come newest first and, within one day, by highest invoice number.
		String Consulta = "Select strftime('%d/%m/%Y',cabecera_factura.fecha),"
				+ "       detalle_factura.producto,"
				+ "       detalle_factura.nombreempleado,"
				+ "       detalle_factura.precio,"
				+ "       cabecera_factura.numero"
				+ "   from detalle_factura,cabecera_factura"
				+ "  where detalle_factura.num_factura=cabecera_factura.numero "
				+ "   and cabecera_factura.cliente=" + codcliente
				+ "   and cabecera_factura.fecha between '" + fDesde
				+ "' and '" + fHasta + "'"
				+ " order by fecha desc, cabecera_factura.numero desc";
		Cursor c = db.rawQuery(Consulta, null);
		// The array is sized from the row count before reading, so every row found has a slot and
		// an empty result gives a zero-length array.
		HistoricoCliente[] resultado = new HistoricoCliente[c.getCount()];
		HistoricoCliente aux;
		if (c.moveToFirst()) {
			int i = 0;
			do {
				String empleado = c.getString(2);
				// The employee name stored in the detail line is cut at its first space, so only
				// the first word is shown; a name with no space makes indexOf return -1 and
				// substring throws.
				empleado = empleado.substring(0, empleado.indexOf(" "));
				aux = new HistoricoCliente(c.getString(0), c.getString(1),
						empleado, Formatos.df_dosdec.format(c.getFloat(3)),
						c.getLong(4));
				resultado[i] = aux;
				i++;
			} while (c.moveToNext());
			// The cursor is closed only when at least one row was read.
			c.close();
		}
		return resultado;
	}

	public static LineaListaVentas[] Ultimas20Ventas(SQLiteDatabase db) {
		String Consulta = "Select fecha,"
				+ "        numero,"
				+ "        clientes.nombre || ' ' || clientes.apellidos,"
				+ "        empleado,"
				+ "        total  "
				+ " from cabecera_factura left join clientes on cabecera_factura.cliente = clientes.codigo "
				+ " order by numero desc limit 20";
		Cursor c = db.rawQuery(Consulta, null);
		LineaListaVentas[] resultado = new LineaListaVentas[c.getCount()];
		LineaListaVentas aux;
		if (c.moveToFirst()) {
			int i = 0;
			do {
				aux = new LineaListaVentas(c.getString(0), c.getLong(1),
						c.getString(2), c.getString(3), c.getDouble(4));
				resultado[i] = aux;
				i++;
			} while (c.moveToNext());
			c.close();
		}
		return resultado;
	}

	public static void grabarCita(SQLiteDatabase db, Calendar fechaActual, long codempleado,
			java.util.Date hora_desde, java.util.Date hora_hasta, int intervalos, String texto) {
		// java.sql.Date and Time are used so their string forms are yyyy-mm-dd and hh:mm:ss inside
		// the SQL text.
		java.sql.Date fcita = new java.sql.Date(fechaActual.getTime().getTime());
		java.sql.Time hdesde = new java.sql.Time(hora_desde.getTime());
		java.sql.Time hhasta = new java.sql.Time(hora_hasta.getTime());
		// An appointment is keyed by date, start time and employee; any existing one in that slot
		// is removed first, so saving replaces it.
		String delete = "Delete from agenda where fecha = '" + fcita
				+ "' and horadesde = '" + hdesde + "' and codempleado = "
				+ codempleado;
		db.execSQL(delete);
		// An empty text leaves the slot deleted, which is how an appointment is cleared.
		if (texto.length() > 0) {
			String consulta = "Insert into agenda (codempleado,fecha,horadesde,horahasta,intervalos,texto) values ("
					+ codempleado
					+ ",'"
					+ fcita
					+ "','"
					+ hdesde
					+ "','"
					+ hhasta
					+ "','"
					+ intervalos
					+ "',?)";
			db.execSQL(consulta, new Object[] { texto });
		}
	}

	/**
	 * For each stored line the product or service and the employee are fetched again from their
	 * tables, so a line whose item no longer exists gets a null product.
	 */
	public static ArrayList<Object> ObtenerDetallesVenta(SQLiteDatabase db, long numVenta) {
		ArrayList<Object> resultado = new ArrayList<Object>();
		LineaDetalle aux;
		Producto prod;
		String consulta = "Select codigo,"
				+ "producto,"
				+ " unidades,"
				+ " precio,"
				+ " descuento,"
				+ " recargo,"
				+ " precio_unit,"
				+ " impuesto,"
				+ " tipoimpuesto,"
				+ " codempleado,"
				+ " nombreempleado,"
				+ " tipo_venta  "
				+ " from detalle_factura "
				+ " where num_factura = " + numVenta;
		Cursor c = db.rawQuery(consulta, null);

		if (c.moveToFirst()) {
			Persona emp;
			do {
				prod = crearItemxCodigo(db, c.getLong(0),
						c.getString(c.getColumnIndex("tipo_venta")));
				emp = ObtenerDatosEmpleado(db,c.getLong(c.getColumnIndex("codempleado")));
				aux = new LineaDetalle(prod, c
						.getFloat(c.getColumnIndex("unidades")), c
						.getFloat(c.getColumnIndex("precio")), c
						.getFloat(c.getColumnIndex("tipoimpuesto")), c
						.getFloat(c.getColumnIndex("descuento")), c
						.getFloat(c.getColumnIndex("recargo")), c
						.getFloat(c.getColumnIndex("impuesto")), c
						.getString(c.getColumnIndex("tipo_venta")), c
						.getFloat(c.getColumnIndex("precio_unit")), emp);
				resultado.add(aux);
			} while (c.moveToNext());
			c.close();
		}
		return resultado;
	}

	public static void modificarCabeceraFactura(SQLiteDatabase db, long numVenta, ArrayList<Object> detalles,
			Persona clienteActual, Persona empleadoActual, long codFPago) {
		long codigocliente = 0;
		if (clienteActual != null)
			codigocliente = clienteActual.getCodigo();
		float total = LineaDetalle.SumaDetalles(detalles);
		float impuestos = LineaDetalle.SumaImpuestos(detalles);
		float descuentos = LineaDetalle.SumaDescuentos(detalles);
		float recargos = LineaDetalle.SumaRecargos(detalles);
		String updateCabecera = "update cabecera_factura"
				+" set cliente="+codigocliente+""
				+",total="+total+""
				+",impuesto="+impuestos+""
				+",codigo_empleado="+empleadoActual.getCodigo()+""
				+",pago="+codFPago+""
				+",descuento="+descuentos+""
				+",recargo="+recargos+""
				+",empleado=?"
				+" where numero = "+numVenta;
		db.execSQL(updateCabecera, new Object[] { empleadoActual.getNombre() + " " + empleadoActual.getApellidos() });
	}

	/**
	 * Detail lines are replaced as a whole: all old lines for this invoice are deleted before the
	 * new ones are inserted, so the order of the two steps matters.
	 */
	public static void modificarDetallesFactura(SQLiteDatabase db, long numVenta, ArrayList<Object> detalles) {
		// Borro las lineas de detalles existentes con este número de factura
		db.execSQL("delete from detalle_Factura where num_factura = " + numVenta);
		// Creo las nuevas lineas
		CrearDetalleFactura(db,detalles,numVenta);
	}

	public static void grabarFormatoTicket(SQLiteDatabase db, String formato) {
		db.execSQL("update opciones set FormatoTicket=?", new Object[] { String.valueOf(formato) });
	}

	/**
	 * Returns "NO" when no options row exists; a stored NULL is returned as null.
	 */
	public static String obtenerFormatoTicket(SQLiteDatabase db) {
		String resultado = "NO";
		String consulta = "Select FormatoTicket "
		+ "  from opciones";
		Cursor c = db.rawQuery(consulta, null);
		if (c.moveToFirst()) {
			resultado =c.getString(0);
		}
		c.close();
		return resultado;
	}

	public static void grabarPais(SQLiteDatabase db, String pais) {
		db.execSQL("update opciones set Pais=?", new Object[] { String.valueOf(pais) });
	}

	public static void grabarConfRegional(SQLiteDatabase db,String moneda, int numDecimales, String nomNumVenta, String nomImpuesto) {
		// Text values are bound as parameters; the number of decimals is written directly into the
		// SQL.
		db.execSQL("update opciones set moneda=?, "
				+ " num_decimales="+numDecimales+", "
				+ " texto_numeracion_ticket=?, "
				+ "nombre_impuesto=?", new Object[] { String.valueOf(moneda),
				String.valueOf(nomNumVenta), String.valueOf(nomImpuesto) });
		
	}

	// Obtiene la impresora de tickets ("t") o la de cocina ("c"); null si no hay ninguna
	public static Impresora ObtenerImpresora(SQLiteDatabase db, String tipo) {
		Impresora resultado = null;
		String Consulta = "select codigo from impresoras where " + (tipo.equals("c") ? "cocina" : "ticket") + " = 1";

		Cursor c = db.rawQuery(Consulta, null);
		if (c.moveToFirst()) {
			resultado = ObtenerDatosImpresora(db, c.getLong(0));
		}
		c.close();
		return resultado;
	}

	// Obtiene los datos de la impresora indicada por codigo
	public static Impresora ObtenerDatosImpresora(SQLiteDatabase db, long codigo) {
		Impresora resultado = null;
		String Consulta = "select codigo,nombre,modelo,secuenciacorte,aperturacajetin,modoconexion,ancho,ip "
				+ "from impresoras where codigo = ?";

		Cursor c = db.rawQuery(Consulta, new String[] { String.valueOf(codigo) });
		if (c.moveToFirst()) {
			resultado = new Impresora(c.getLong(0), c.getString(1), c.getString(2),
					c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7));
		}
		c.close();
		return resultado;
	}

}
