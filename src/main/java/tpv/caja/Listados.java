/*
 * Shows a menu of sales reports and produces the chosen one as an HTML page. A button tap maps to
 * a report number from 1 to 7 and opens a date-range picker, using that number as the request
 * code. When the picker returns RESULT_OK, onActivityResult stores the range in
 * fechaDesde/fechaHasta and starts CajaDiaria, which runs the matching query off the UI thread,
 * builds the page by concatenating strings, and passes it to a viewer activity. While the task
 * runs, pantallaBloqueada makes the menu and close buttons ignore taps. The connection, dates and
 * resources set here are shared with the task's report methods.
 */
package tpv.caja;

import static norreTec.Formatos.df_dosdec;
import static norreTec.Formatos.df_fecha;

import BD.BaseDatos;
import BD.ConsultasListados;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;

public class Listados extends Activity {

	/**
	 * Opened once in onCreate and read by every report query on the background thread.
	 */
	SQLiteDatabase db;
	Activity actividad;
	/**
	 * fechaDesde and fechaHasta are assigned only in onActivityResult, which does so before
	 * creating the task that reads them.
	 */
	Calendar fechaDesde, fechaHasta, fechaHoy;
	/**
	 * CSS embedded in every report: a grey bold header row, and body rows in a smaller font.
	 */
	String estilo =
			"<style type=text/css>body{font-family:arial}" +
			"h1{color:black;font-weight:bold;text-align:center}" +
			"h3{font-weight:bold;font-size:15pt;text-align:center}" +
			"thead{font-weight:bold;background-color: rgb(215, 218, 220);font-size:10pt}" + 
			"tbody{font-size:9pt}" +
			"</style>";
	/**
	 * Page prefix; each report places its markup between this and finalHtml. Field initializers
	 * run in order, so estilo is already set when this concatenation runs.
	 */
	String cabHtml =
			"<html><head>" +
			"<meta http-equiv='Content-Type' content='text/html; charset=utf-8'>" +
			"<title></title>" + estilo +
			"</head><body>";
	String finalHtml = "</body></html>";
	
	/**
	 * Shows 0–100 progress while a report is built; visible only between onPreExecute and
	 * onPostExecute.
	 */
	ProgressBar pbProgreso;
	/**
	 * Set true in onPreExecute and false in onPostExecute. While true, SelFechas and
	 * CerrarListados do nothing, so no second report starts and the screen is not closed mid-run.
	 */
	boolean pantallaBloqueada;
	Resources res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_listados);

		actividad = this;
		db = BaseDatos.CreaConexionBD(this);
		fechaHoy = Calendar.getInstance();
		pbProgreso = (ProgressBar) findViewById(R.id.pbProgreso);
		res = getResources();
	}

	/**
	 * Receives the range chosen in SeleccionFechas. The request code is the report number set in
	 * SelFechas and is passed on to CajaDiaria. A missing extra falls back to day 1, month 1, year
	 * 2000.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
        	// getInstance starts from the current moment, so only day, month and year are replaced
        	// and the time-of-day fields keep their current values.
        	fechaDesde = Calendar.getInstance();
        	fechaHasta = Calendar.getInstance();
        	int dia = data.getIntExtra("DesdeDia", 1);
        	int mes = data.getIntExtra("DesdeMes", 1);
        	int anyo = data.getIntExtra("DesdeAnyo", 2000);
        	fechaDesde.set(Calendar.DAY_OF_MONTH,dia);
        	fechaDesde.set(Calendar.MONTH,mes);
        	fechaDesde.set(Calendar.YEAR,anyo);
        	dia = data.getIntExtra("HastaDia", 1);
        	mes = data.getIntExtra("HastaMes", 1);
        	anyo = data.getIntExtra("HastaAnyo", 2000);
        	fechaHasta.set(Calendar.DAY_OF_MONTH,dia);
        	fechaHasta.set(Calendar.MONTH,mes);
        	fechaHasta.set(Calendar.YEAR,anyo);
        }
        // A cancelled picker returns a code other than RESULT_OK, so no report is started and the
        // dates stay unchanged.
        if (resultCode == RESULT_OK) {
        	new CajaDiaria(requestCode).execute();
        }
	}

	/**
	 * retorno comes back unchanged as requestCode in onActivityResult, which is how the chosen
	 * report survives the trip through the picker.
	 */
	private void mostrarSeleccionFechas (int retorno) {
		Intent intent = new Intent(this, SeleccionFechas.class);
		startActivityForResult(intent, retorno);
	}

	/**
	 * Sends the finished page to VisorListados under the key "html", tagged with tipo "LISTADO".
	 * Every report method calls this as its last step when its query has rows.
	 */
	private void mostrarHtml (String html) {
		Intent i = new Intent(this, VisorListados.class);
		Bundle b = new Bundle();
		b.putString("html", html);
		b.putString("tipo", "LISTADO");
		i.putExtras(b);
		startActivity(i);
	}

	/**
	 * Opens solver/listado.html under external storage in the stock browser activity, by explicit
	 * class name. It uses the same path that crearFicheroHtml writes.
	 */
	private void abrirArchivoEnNavegador() {
        File ruta_sd = Environment.getExternalStorageDirectory();
        File f = new File(ruta_sd.getAbsolutePath(), "/solver/listado.html");
        
        Uri uri = Uri.fromFile(f);

        Intent browserIntent = new Intent(Intent.ACTION_VIEW).setData(uri);
        browserIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        startActivity(browserIntent);

	}

	/**
	 * Writes the page to solver/listado.html under external storage. Any exception is only logged,
	 * so a failed write does not reach the caller.
	 */
	private void crearFicheroHtml(String html) {
		try {
	        File ruta_sd = Environment.getExternalStorageDirectory();
	        File f = new File(ruta_sd.getAbsolutePath(), "/solver/listado.html");
			OutputStreamWriter fout = new OutputStreamWriter(new FileOutputStream(f));
			fout.write(html);
			fout.close();
			
		} catch (Exception ex) {
			Log.e("Ficheros", "Error al escribir fichero a memoria interna");
		}
	}

	/**
	 * Click handler shared by the report buttons. Each id maps to the number that doInBackground
	 * dispatches on; note that taxes are 7, while product and service sections are 5 and 6. An id
	 * not listed does nothing.
	 */
	public void SelFechas (View v) {
		if (!pantallaBloqueada) {
			switch (v.getId())
			{
			case R.id.cmdCajaDiariaGeneral: mostrarSeleccionFechas(1); break;
			case R.id.cmdVentasXServicios: mostrarSeleccionFechas(2); break;
			case R.id.cmdVentasXProductos: mostrarSeleccionFechas(3); break;
			case R.id.cmdVentasXEmpleados: mostrarSeleccionFechas(4); break;
			case R.id.cmdImpuestos: mostrarSeleccionFechas(7); break;
			case R.id.cmdVentasProdXSecciones: mostrarSeleccionFechas(5); break;
			case R.id.cmdVentasServXSecciones: mostrarSeleccionFechas(6); break;
			}
		}
	}
	
	public void CerrarListados (View v) {
		if (!pantallaBloqueada) {
			finish();
		}
	}
	
	/**
	 * Generates one report in the background. listado selects the report, and progreso holds the
	 * last percentage published.
	 */
	private class CajaDiaria extends AsyncTask<Void, Integer, Void> {

		int progreso;
		int listado;
		
		public CajaDiaria(int listado) {
			this.listado = listado;
		}
		
		/**
		 * Runs on the UI thread before doInBackground, so the screen is locked before any query
		 * starts.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progreso = 0;
			pbProgreso.setVisibility(View.VISIBLE);
    		pantallaBloqueada = true;
		}

		/**
		 * Runs on the UI thread after doInBackground returns, even when the report had no rows, so
		 * the lock is always released.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pbProgreso.setProgress(0);
			pbProgreso.setVisibility(View.GONE);
    		pantallaBloqueada = false;
		}

		/**
		 * values[0] is the percentage passed to publishProgress by the report loops.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			pbProgreso.setProgress(values[0]);
		}

		/**
		 * Numbers outside 1–7 produce no report. The task's result is unused, so it returns null.
		 */
		@Override
		protected Void doInBackground(Void... arg) {
			if (listado == 1) {
				cajaDiariaGeneral();
			} else if (listado == 2) {
				ventasxTipoItem("S");
			} else if (listado == 3) {
				ventasxTipoItem("P");
			} else if (listado == 4) {
				ventasxEmpleados();
			} else if (listado == 5) {
				ventasXSecciones("P");
			} else if (listado == 6) {
				ventasXSecciones("S");
			} else if (listado == 7) {
				ImpuestosRepercutidos();
			}
			return null;
		}
		
		/**
		 * Lists every sale line in the range, with a grand total split by TipoItem: "S" counts as
		 * service and anything else as product. Below it, a second query adds a table of totals
		 * per payment method. With no sale rows, nothing is shown.
		 */
		private void cajaDiariaGeneral(){
			String html; 
			double total = 0;
			double totalServicios = 0;
			double totalProductos = 0;

			Cursor c = ConsultasListados.cajaDiariaGeneral(db, fechaDesde, fechaHasta);
			
			if (c.moveToFirst()) {
				html = "<h1>" + res.getString(R.string.CajaDiariaGeneral) + "</h1>";
				html += "<h3>" + res.getString(R.string.Desde) + " = " + df_fecha.format(fechaDesde.getTime()) + " " + res.getString(R.string.Hasta)+" = " + df_fecha.format(fechaHasta.getTime())+"</h3>"+
						"<table border=0 style='width: 100%;'>";
				html += "<thead>";
				html += "<td>" + res.getString(R.string.Factura) + "</td>"; 
				html += "<td>" + res.getString(R.string.Fecha) + "</td>"; 
				html += "<td>" + res.getString(R.string.Cliente) + "</td>"; 
				html += "<td>" + res.getString(R.string.Concepto) + "</td>";
				html += "<td>" + res.getString(R.string.Empleado) + "</td>";
				html += "<td>" + res.getString(R.string.Forma_pago) + "</td>";
				html += "<td>" + res.getString(R.string.Importe) + "</td>";
				html += "<td>" + res.getString(R.string.DCTO) + "</td>";
				html += "<td>" + res.getString(R.string.Impuesto) + "</td>";
				html += "<td>" + res.getString(R.string.Total) + "</td>";
				html += "</thead>";
				
				// Recorremos el cursor hasta que no haya más registros
				do {
					// Percentage from the row index, using integer division. For 8 rows, index 3
					// gives 37 and the last row gives 87, so the bar never reaches 100. getCount
					// is non-zero here because moveToFirst succeeded.
					progreso = c.getPosition() * 100 / c.getCount();
					publishProgress(progreso);
					html += "<tr>";
					// Cells follow the query's column order, which must line up with the ten
					// headers above. TipoItem is left out of the output but read below. A null
					// cliente is shown as "Generico", and the three money columns use two
					// decimals.
					for (int i=0; i<c.getColumnCount(); i++) {
						if (!c.getColumnName(i).equalsIgnoreCase("TipoItem")) {
							if (c.getColumnName(i).equalsIgnoreCase("cliente")) {
								if (c.isNull(i)) {
									html += "<td>Generico</td>";								
								} else {
									html += "<td>" + c.getString(i) + "</td>";								
								}
							} else if (c.getColumnName(i).equalsIgnoreCase("Total") || 
									c.getColumnName(i).equalsIgnoreCase("Impuesto") ||
									c.getColumnName(i).equalsIgnoreCase("Importe")) {
								html += "<td>" + df_dosdec.format(c.getDouble(i)) + "</td>";
							} else {
								html += "<td>" + c.getString(i) + "</td>";
							}
						}
					}
					html += "</tr>";
					// Grand and per-type totals are taken from the Total column of each row.
					total += c.getDouble(c.getColumnIndex("Total"));
					if (c.getString(c.getColumnIndex("TipoItem")).equalsIgnoreCase("S")) {
						totalServicios += c.getDouble(c.getColumnIndex("Total"));
					} else {
						totalProductos += c.getDouble(c.getColumnIndex("Total"));
					}
				} while(c.moveToNext());

				c.close();

				html += "<tbody>";
				// The colspans 3 and 6 place the grand total in the tenth column, under the Total
				// header.
				html += "<tr style=font-weight:bold;'><td colspan=3 align=right >" + res.getString(R.string.Num_Ventas) + " = " + c.getCount() + "</td><td colspan=6 align=right>" + res.getString(R.string.Total) + " = </td><td>" + df_dosdec.format(total) + "</td></tr>";
				html += "<tr></tr>";
				html += "<tr style=font-weight:bold;'><td colspan=9 align=right>" + res.getString(R.string.Total_Productos) + " = </td><td>" + df_dosdec.format(totalProductos) + "</td></tr>";
				html += "<tr style=font-weight:bold;'><td colspan=9 align=right>" + res.getString(R.string.Total_Servicios) + " = </td><td>" + df_dosdec.format(totalServicios) + "</td></tr>";
				html += "</tbody>";

				// Reuses c for the payment-method query. If it has no rows, only the close runs
				// and the second table is omitted.
				c = ConsultasListados.totalesXFormasPago(db, fechaDesde, fechaHasta);

				if (c.moveToFirst()) {

					html += "<table border=0 style='width: 50%;'>";
					html += "<thead>";
					html += "<td>" + res.getString(R.string.Forma_pago) + "</td>";
					html += "<td>" + res.getString(R.string.Total) + "</td>";
					html += "</thead>";
					do {
						html+="<tr>";
						html+="<td>" + c.getString(0) + "</td>";	// Forma de Pago
						html+="<td>" + df_dosdec.format(c.getDouble(1)) + "</td>";	// Total
						html+="</tr>";
					} while(c.moveToNext());
				}
				c.close();
				
				// The single closing table tag is added here, after both tables.
				html = cabHtml + html + "</table>";
				html += finalHtml;
				mostrarHtml(html);
			} else {
				c.close();
			}
		}
	
		/**
		 * Same layout as the general report, but the query is filtered by tipo ("S" services, "P"
		 * products). tipo also picks the title and the label of the closing total row, which
		 * repeats the grand total.
		 */
		private void ventasxTipoItem(String tipo) {

			String html;
			double total = 0;
			Cursor c = ConsultasListados.VentasXTipoItem(db, fechaDesde, fechaHasta, tipo);
			
			if (c.moveToFirst()) {
				if (tipo.equals("S")) {
					html = "<h1>" + res.getString(R.string.VentasXServicios) + "</h1>";
				} else {
					html = "<h1>" + res.getString(R.string.VentasXProductos) + "</h1>";
				}
				html += "<h3>"+res.getString(R.string.Desde) + " = " + df_fecha.format(fechaDesde.getTime()) + "  " + res.getString(R.string.Hasta)+" = " + df_fecha.format(fechaHasta.getTime())+"</h3>"+
						"<table border=0 style='width: 100%;'>";
				html += "<thead>";
				html += "<td>" + res.getString(R.string.Factura) + "</td>"; 
				html += "<td>" + res.getString(R.string.Fecha) + "</td>"; 
				html += "<td>" + res.getString(R.string.Cliente) + "</td>"; 
				html += "<td>" + res.getString(R.string.Concepto) + "</td>";
				html += "<td>" + res.getString(R.string.Empleado) + "</td>";
				html += "<td>" + res.getString(R.string.Forma_pago) + "</td>";
				html += "<td>" + res.getString(R.string.Importe) + "</td>";
				html += "<td>" + res.getString(R.string.DCTO) + "</td>";
				html += "<td>" + res.getString(R.string.Impuesto) + "</td>";
				html += "<td>" + res.getString(R.string.Total) + "</td>";
				html += "</thead>";
				
				do {
					// Same percentage rule as in cajaDiariaGeneral.
					progreso = c.getPosition() * 100 / c.getCount();
					publishProgress(progreso);
					html+="<tr>";
					for (int i=0; i<c.getColumnCount(); i++) {
						if (!c.getColumnName(i).equalsIgnoreCase("TipoItem")) {
							if (c.getColumnName(i).equalsIgnoreCase("cliente")) {
								if (c.isNull(i)) {
									html += "<td>Generico</td>";								
								} else {
									html += "<td>" + c.getString(i) + "</td>";								
								}
							} else if (c.getColumnName(i).equalsIgnoreCase("Total") || 
									c.getColumnName(i).equalsIgnoreCase("Impuesto") ||
									c.getColumnName(i).equalsIgnoreCase("Importe")) {
								html += "<td>" + df_dosdec.format(c.getDouble(i)) + "</td>";
							} else {
								html += "<td>" + c.getString(i) + "</td>";
							}
						}
					}
					html += "</tr>";
					// Only one total is kept, since every row already has the requested type.
					total += c.getDouble(c.getColumnIndex("Total"));

				} while(c.moveToNext());
				c.close();

				html += "<tbody>";
				html += "<tr style=font-weight:bold;'>";
				html += "<td colspan=3 align=right >" + res.getString(R.string.Num_Ventas) + " = " + c.getCount() + "</td><td colspan=6 align=right>" + res.getString(R.string.Total) + " = </td><td>" + df_dosdec.format(total) + "</td></tr>";
				html += "<tr></tr>";
				if (tipo.equals("S")) {
					html += "<tr style=font-weight:bold;'><td colspan=9 align=right>" + res.getString(R.string.Total_Servicios) + " = </td><td>" + df_dosdec.format(total) + "</td></tr>";
				} else {
					html += "<tr style=font-weight:bold;'><td colspan=9 align=right>" + res.getString(R.string.Total_Productos) + " = </td><td>" + df_dosdec.format(total) + "</td></tr>";
				}
				html += "</tbody>";

				html = cabHtml + html + "</table>";
				html += finalHtml;
				mostrarHtml(html);
			} else {
				c.close();
			}
		}

		/**
		 * One row per employee with product, service and overall amounts. This relies on the query
		 * returning each employee's rows consecutively: a row is emitted only when codempleado
		 * changes. For rows (1,S,10), (1,P,5), (2,S,7), employee 1 is printed as 5 / 10 / 15 when
		 * code 2 appears, employee 2 as 0 / 7 / 7 after the loop, and the grand total is 22.
		 */
		private void ventasxEmpleados(){
			String html; 
			double total = 0;
			double totalServicios = 0;
			double totalProductos = 0;
			double totalGeneral = 0;
			long codEmpleado;
			String nomEmpleado;
			
			Cursor c= ConsultasListados.VentasXEmpleado(db, fechaDesde, fechaHasta);
			
			if (c.moveToFirst()){
				html= "<h1>" + res.getString(R.string.VentasXEmpleados) + "</h1>";
				html += "<h3>" +res.getString(R.string.Desde) + " = " + df_fecha.format(fechaDesde.getTime()) + "  " + res.getString(R.string.Hasta)+" = " + df_fecha.format(fechaHasta.getTime())+"</h3>"+
						"<table border=0 style='width: 100%;'>";
				html += "<thead>";
				html += "<td>" + res.getString(R.string.Nombre) + "</td>"; // Empleado
				html += "<td>" + res.getString(R.string.Productos) + "</td>";
				html += "<td>" + res.getString(R.string.Servicios) + "</td>";
				html += "<td>" + res.getString(R.string.Total) + "</td>";
				html += "</thead>";
				// Seeding from the first row makes the first iteration match, so no empty row is
				// emitted before the first employee.
				codEmpleado = c.getLong(c.getColumnIndex("codempleado"));
				nomEmpleado = c.getString(c.getColumnIndex("nombre"));
                do {
					progreso = c.getPosition() * 100 / c.getCount();
					publishProgress(progreso);
                    // totalGeneral adds every row and is never reset, unlike the per-employee
                    // amounts.
                    totalGeneral += c.getDouble(c.getColumnIndex("total"));
                    if (codEmpleado==c.getLong(c.getColumnIndex("codempleado"))) {
                    	if (c.getString(c.getColumnIndex("tipoitem")).equalsIgnoreCase("S")) {
                    		totalServicios = c.getDouble(c.getColumnIndex("total"));
                    	} else {
                    		totalProductos = c.getDouble(c.getColumnIndex("total"));
                    	}
                        total += c.getDouble(c.getColumnIndex("total"));
                    } else {
						html += "<tr>";
						html += "<td>" + nomEmpleado + "</td>";
                        html += "<td>" + df_dosdec.format(totalProductos) + "</td>";
                        html += "<td>" + df_dosdec.format(totalServicios) + "</td>";
                        html += "<td>" + df_dosdec.format(total) + "</td>";
						html += "</tr>";

                		// The current row already belongs to the new employee, so after the reset
                		// its amount seeds the new group.
                		totalServicios = 0;
                		totalProductos = 0;
                		total = 0;
                		if (c.getString(c.getColumnIndex("tipoitem")).equalsIgnoreCase("S")) {
                			totalServicios = c.getDouble(c.getColumnIndex("total"));
                		} else {
                			totalProductos = c.getDouble(c.getColumnIndex("total"));
                		}
                		total += c.getDouble(c.getColumnIndex("total"));
                		nomEmpleado = c.getString(c.getColumnIndex("nombre"));
                        codEmpleado=c.getLong(c.getColumnIndex("codempleado"));
                    }
                } while(c.moveToNext());
				// The last employee is printed here, because no later codempleado change triggers
				// it inside the loop.
				html += "<tr>";
				html += "<td>" + nomEmpleado + "</td>";
                html += "<td>" + df_dosdec.format(totalProductos) + "</td>";
                html += "<td>" + df_dosdec.format(totalServicios) + "</td>";
                html += "<td>" + df_dosdec.format(total) + "</td>";
				html += "</tr>";
                c.close();
				html += "<tbody>";
				// A colspan of 3 puts the grand total under the fourth, Total, column.
				html += "<tr style=font-weight:bold;'><td colspan=3 align=right>" + res.getString(R.string.Total) + " = </td><td>" + df_dosdec.format(totalGeneral) + "</td></tr>";
				html += "</tbody>";
                
				html = cabHtml + html + "</table>";
				html += finalHtml;
				mostrarHtml(html);
			} else {
				c.close();
			}
		}
		
		/**
		 * Sale lines grouped by section, for products ("P") or services, with a heading per
		 * section, a subtotal when the section changes, and a grand total. It relies on rows of
		 * one section being consecutive. For sections A, A, B with totals 10, 20, 5, "Total A =
		 * 30" is printed before B's heading, "Total B = 5" after the loop, and the grand total is
		 * 35.
		 */
		private void ventasXSecciones(String tipo){
			String html; 
			double total = 0;
			double totalSeccion = 0;
			String nomSeccion;
			
			Cursor c= ConsultasListados.VentasProductosXSecciones(db, fechaDesde, fechaHasta, tipo);
			
			if (c.moveToFirst()){
				if(tipo.equals("P")){
					html= "<h1>" + res.getString(R.string.VentasProductosXSecciones)+ "</h1>";
				}else{
					html= "<h1>" + res.getString(R.string.VentasServiciosXSecciones) + "</h1>";
				}
				html += "<h3>" +res.getString(R.string.Desde) + " = " + df_fecha.format(fechaDesde.getTime()) + "  " + res.getString(R.string.Hasta)+" = " + df_fecha.format(fechaHasta.getTime())+"</h3>"+
						"<table border=0 style='width: 100%;'>";
				html += "<thead>";
				// Here Fecha comes before Factura, and the cells below are read by column name in
				// the same order.
				html += "<td>" + res.getString(R.string.Fecha) + "</td>";
				html += "<td>" + res.getString(R.string.Factura) + "</td>";
				html += "<td>" + res.getString(R.string.Cliente) + "</td>";
				html += "<td>" + res.getString(R.string.Concepto) + "</td>";
				html += "<td>" + res.getString(R.string.Empleado) + "</td>";
				html += "<td>" + res.getString(R.string.Forma_pago) + "</td>";
				html += "<td>" + res.getString(R.string.Importe) + "</td>";
				html += "<td>" + res.getString(R.string.DCTO) + "</td>";
				html += "<td>" + res.getString(R.string.Impuesto) + "</td>";
				html += "<td>" + res.getString(R.string.Total) + "</td>";
				html += "</thead>";
				
				// Seeding from the first row prints its heading once and avoids a subtotal before
				// the first section.
				nomSeccion=c.getString(c.getColumnIndex("seccion"));
				html += "<tr><td style=font-weight:bold;'>" + nomSeccion + "</td></tr>";
				do {
					progreso = c.getPosition() * 100 / c.getCount();
					publishProgress(progreso);
					// Section names are compared ignoring case, so names that differ only in case
					// stay in one group.
					if(!nomSeccion.equalsIgnoreCase(c.getString(c.getColumnIndex("seccion")))){
						html+="<tr><td  colspan=9 align=right style=font-weight:bold;'>" + res.getString(R.string.Total) + " "  + nomSeccion + " = </td><td style=font-weight:bold;'>" + df_dosdec.format(totalSeccion) + "</td></tr>";

						nomSeccion=c.getString(c.getColumnIndex("seccion"));
						html += "<tr><td style=font-weight:bold;'>" + nomSeccion + "</td></tr>";
						// Only the section subtotal is reset; total keeps adding across sections.
						totalSeccion = 0;
					}
					html+="<tr>";
					html+="<td>" + c.getString(c.getColumnIndex("Fecha")) + "</td>";
					html+="<td>" + c.getString(c.getColumnIndex("Factura")) + "</td>";
					if(c.isNull(c.getColumnIndex("Cliente"))){
						html+="<td>Generico</td>";
					}else{
						html+="<td>" + c.getString(c.getColumnIndex("Cliente")) + "</td>";
					}
					html+="<td>" + c.getString(c.getColumnIndex("Concepto")) + "</td>";
					html+="<td>" + c.getString(c.getColumnIndex("Empleado")) + "</td>";
					// The query's column is named "Forma Pago", with a space, and must match
					// exactly.
					html+="<td>" + c.getString(c.getColumnIndex("Forma Pago")) + "</td>";
					html+="<td>" + df_dosdec.format(c.getDouble(c.getColumnIndex("Importe"))) + "</td>";
					html+="<td>" + df_dosdec.format(c.getDouble(c.getColumnIndex("Dcto"))) + "</td>";
					html+="<td>" + df_dosdec.format(c.getDouble(c.getColumnIndex("Impuesto"))) + "</td>";
					html+="<td>" + df_dosdec.format(c.getDouble(c.getColumnIndex("Total"))) + "</td>";
					html+="</tr>";
					totalSeccion += c.getDouble(c.getColumnIndex("Total"));
					total += c.getDouble(c.getColumnIndex("Total"));
				} while(c.moveToNext());
				// Closes the last section, which the change check inside the loop never reaches.
				html += "<tr><td  colspan=9 align=right style=font-weight:bold;'>" + res.getString(R.string.Total) + " " + nomSeccion + " = </td><td style=font-weight:bold;'>" + df_dosdec.format(totalSeccion) + "</td></tr>";
				c.close();
				html += "<tbody>";
				html += "<tr style=font-weight:bold;'><td colspan=3 align=right >" + res.getString(R.string.Num_Ventas) + " = " + c.getCount() + "</td><td colspan=6 align=right>" + res.getString(R.string.Total) + " = </td><td>" + df_dosdec.format(total) + "</td></tr>";
				html += "</tbody>";

				html = cabHtml + html + "</table>";
				html += finalHtml;
				mostrarHtml(html);
			} else {
				c.close();
			}
		}
		
		/**
		 * Sales grouped by tax rate (tipoimpuesto, printed with a %). Each line shows the date,
		 * the base (total minus tax), the tax and the total; for example, total 121 and tax 21
		 * give a base of 100. Three accumulators per group are reset on each rate change, and
		 * three *Gen accumulators never reset for the final row. It relies on rows of one rate
		 * being consecutive.
		 */
		private void ImpuestosRepercutidos(){
			String html; 
			double total = 0;
			double totalSeccion = 0;
			double totalImpuesto = 0;
			double totalImporte = 0;
			double totalSeccionGen = 0;
			double totalImpuestoGen = 0;
			double totalImporteGen = 0;
			String nomSeccion;

			Cursor c= ConsultasListados.ImpuestosRepercutidos(db, fechaDesde, fechaHasta);
			
			if (c.moveToFirst()){
				html= "<h1>" + res.getString(R.string.ImpuestosRepercutidos) + "</h1>";
				html +="<h3>" + res.getString(R.string.Desde) + " = " + df_fecha.format(fechaDesde.getTime()) + "  " + res.getString(R.string.Hasta)+" = " + df_fecha.format(fechaHasta.getTime())+"</h3>"+
						"<table border=0 style='width: 100%;'>";
				html += "<thead>";
				html += "<td>" + res.getString(R.string.Tipo_de_Impuesto) + "</td>";
				html += "<td>" + res.getString(R.string.Fecha) + "</td>";
				html += "<td>" + res.getString(R.string.importe) + "</td>";
				html += "<td>" + res.getString(R.string.Impuesto) + "</td>";
				html += "<td>" + res.getString(R.string.Total) + "</td>";
				html += "</thead>";
				
				// Seeding from the first row prints the first rate heading before the loop, so no
				// empty subtotal is emitted.
				nomSeccion=c.getString(c.getColumnIndex("tipoimpuesto"));
				html += "<tr><td style=font-weight:bold;'>" + res.getString(R.string.Cantidad_repercutida_al) + " " + nomSeccion + "%</td></tr>";
				do {
					progreso = c.getPosition() * 100 / c.getCount();
					publishProgress(progreso);
					if(!nomSeccion.equalsIgnoreCase(c.getString(c.getColumnIndex("tipoimpuesto")))){
						// Subtotal for the finished rate: its label and base share the first three
						// columns, then tax and total fill the last two.
						html += "<tr>" +
								"<td  colspan=3 align=right style=font-weight:bold;'>" + 
									"Total " + nomSeccion + "% = " + df_dosdec.format(totalImporte) +
								"</td>" +
								"<td align=right style=font-weight:bold;'>" + df_dosdec.format(totalImpuesto) + "</td>" +
								"<td align=right style=font-weight:bold;'>" + df_dosdec.format(totalSeccion) + "</td></tr>";

						// The new rate's heading comes before its first line, and its accumulators
						// start from zero.
						nomSeccion=c.getString(c.getColumnIndex("tipoimpuesto"));
						html += "<tr><td style=font-weight:bold;'>" + res.getString(R.string.Cantidad_repercutida_al) + " " + nomSeccion + "%</td></tr>";
						totalSeccion = 0;
						totalImpuesto = 0;
						totalImporte = 0;
					}
					html+="<tr>";
					html+="<td colspan=2 align=right>" + c.getString(c.getColumnIndex("fecha")) + "</td>";
					// The base is derived rather than read, so the per-rate and overall bases
					// always equal total minus tax.
					double Importe = c.getDouble(c.getColumnIndex("total")) - c.getDouble(c.getColumnIndex("impuesto"));
					html+="<td align=right>" + df_dosdec.format(Importe) + "</td>";
					html+="<td align=right>" + df_dosdec.format(c.getDouble(c.getColumnIndex("impuesto"))) + "</td>";
					html+="<td align=right>" + df_dosdec.format(c.getDouble(c.getColumnIndex("total"))) + "</td>";
					html+="</tr>";
					totalSeccion += c.getDouble(c.getColumnIndex("total"));
					totalImpuesto += c.getDouble(c.getColumnIndex("impuesto"));
					totalImporte +=Importe;
					totalSeccionGen += c.getDouble(c.getColumnIndex("total"));
					totalImpuestoGen += c.getDouble(c.getColumnIndex("impuesto"));
					totalImporteGen +=Importe;
					total += c.getDouble(c.getColumnIndex("total"));
				} while(c.moveToNext());
				// Subtotal for the last rate, since no later change triggers it inside the loop.
				html += "<tr>" +
							"<td  colspan=3 align=right style=font-weight:bold;'>" + 
								res.getString(R.string.Total) + " " + nomSeccion + "% = " + df_dosdec.format(totalImporte) + 
							"</td>" +
							"<td align=right style=font-weight:bold;'>" + df_dosdec.format(totalImpuesto) + "</td>" +
							"<td align=right style=font-weight:bold;'>" + df_dosdec.format(totalSeccion) + "</td>" +
						"</tr>";
				// Overall base, tax and total across all rates, from the accumulators that are
				// never reset.
				html += "<tr>" +
							"<td  colspan=3 align=right style=font-weight:bold;'>" + 
								res.getString(R.string.Total) + "  = " + df_dosdec.format(totalImporteGen) + 
							"</td>" +
							"<td align=right style=font-weight:bold;'>" + df_dosdec.format(totalImpuestoGen) + "</td>" +
							"<td align=right style=font-weight:bold;'>" + df_dosdec.format(totalSeccionGen) + "</td>" +
						"</tr>";
				c.close();
				html += "<tbody>";
				html += "</tbody>";

				html = cabHtml + html + "</table>";
				html += finalHtml;
				mostrarHtml(html);
			} else {
				c.close();
			}
		}		
	}
}
