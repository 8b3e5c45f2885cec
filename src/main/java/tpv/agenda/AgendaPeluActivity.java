/*
 * Shows a day agenda as a grid with one column more than there are employees read from the
 * database, paints the stored appointments of the chosen date on it, and opens AltaCita to create,
 * edit or clear one. A cell click stores the cell in celdaSeleccionada and starts AltaCita with
 * request code 1. The result is saved through BaseDatos and then painted, or the whole day is
 * reloaded. The adapta field, the date in fechaActual and the colour cursor posColor are shared by
 * every repaint, zoom step and date change. With no employees only a dialog is shown and the grids
 * are never set up.
 */
package tpv.agenda;

import BD.BaseDatos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;

import norreTec.CeldaAgenda;
import norreTec.Cita;
import norreTec.Formatos;
import norreTec.Persona;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mantenimientos.Alta_Empleado;

import tpv.caja.R;

public class AgendaPeluActivity extends Activity {
	
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int DIALOG_FECHA_MESSAGE = 1;
	private static final int DIALOG_YES_NO_MESSAGE = 2;
	
	SQLiteDatabase db;
	Activity actividad;
	/**
	 * Employees loaded in onCreate; its length fixes the column count and the bound used in
	 * posicionarHoraActual.
	 */
	Persona[] emp; 
	/**
	 * Reassigned in onCreate, so afterwards this holds the calendar adapter, not the header one,
	 * and every later method acts on the calendar grid.
	 */
	AgendaAdapter adapta;
	
	GridView cabecera;
	GridView calendario;
	
	int numColumnas;
    /**
     * Background colours as the decimal text of packed int colour values, handed to appointments
     * in turn so that consecutive appointments differ.
     */
    private String[] colores={String.valueOf(Color.MAGENTA),String.valueOf(Color.CYAN),String.valueOf(Color.LTGRAY),
    		String.valueOf(Color.GREEN),
    		String.valueOf(Color.rgb(208, 140, 180)),String.valueOf(Color.rgb(88, 196, 236)),
    		String.valueOf(Color.rgb(88, 236, 126)),String.valueOf(Color.rgb(236, 231, 88))};
	/**
	 * Index of the next colour in colores; reset to 0 on each day load and wrapped back to 0 after
	 * the eighth colour.
	 */
	private int posColor=0;
	
	/**
	 * Size offset passed to the adapter, moved in steps of 10 and held between -50 and 150.
	 */
	double zoom=0;
	DisplayMetrics metrics;
	
	private Calendar fechaActual; 
    Button btnFecha;  
    
    /**
     * Cell last clicked, or last painted by mostrarCitasDia; onActivityResult and GrabarCita take
     * the employee and start hour from it, so it must still be the clicked cell when AltaCita
     * returns.
     */
    CeldaAgenda celdaSeleccionada=null;
    
    /**
     * The row and column arguments are ignored; only the cell is kept before AltaCita opens.
     */
    OnAgendaListener escuchaAgenda= new OnAgendaListener(){
		@Override
		public void OnCeldaClick(Object objeto, CeldaAgenda celda, int fila,
				int col) {
			celdaSeleccionada=celda;
			abreAltaCitas();
		}
    }; 
    
	/**
	 * Passes the start time both as milliseconds and as formatted text, plus the cell's current
	 * text so an existing appointment can be edited; request code 1 is the only one
	 * onActivityResult handles.
	 */
	private void abreAltaCitas(){
		Intent intent = new Intent(this,AltaCita.class);
		Bundle b= new Bundle();
		b.putLong("HoraDesde", celdaSeleccionada.getHora().getTime());
		b.putString("HoraDesdeString", Formatos.df_hora.format(celdaSeleccionada.getHora()));
		b.putString("Cita", celdaSeleccionada.getTexto());
		intent.putExtras(b);
		startActivityForResult(intent,1);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agenda);
        
        btnFecha = (Button) findViewById(R.id.btnSelFecha);   
        
        metrics = new DisplayMetrics();
	     this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	     
        //Obtenemos los empleados de la BBDD para crear la matriz con esos valores;
	     db = BaseDatos.CreaConexionBD(this);
      	 emp = BaseDatos.CrearMatrizEmpleados(db);
       
      	//Si existe algún empleado
    	if (emp.length>0){
    		// One column per employee plus one more; both grids use the same count so header and
    		// body line up.
    		numColumnas=emp.length+1;
    		actividad=this;
    		
	        cabecera = (GridView)findViewById(R.id.cabecera);
	        cabecera.setNumColumns(numColumnas);
	        cabecera.setHorizontalSpacing(1);
	        cabecera.setVerticalSpacing(1);
	        // The header adapter is built with the flag true and the body one with false; only the
	        // body adapter gets the click listener.
	        adapta = new AgendaAdapter(actividad,emp,true,metrics);
	        cabecera.setAdapter(adapta);
	
	        calendario = (GridView)findViewById(R.id.agenda);
	        calendario.setNumColumns(numColumnas);
	        calendario.setHorizontalSpacing(1);
	        calendario.setVerticalSpacing(1);
	        adapta = new AgendaAdapter(actividad,emp,false,metrics);
	        adapta.setOnAgendaListener(escuchaAgenda);
	        
	        calendario.setAdapter(adapta);
	
	        //Obtenemos la fecha actual y la mostramos en el botón de selección de fecha
	        fechaActual = Calendar.getInstance();
	        // Label is day/month/year; MONTH is 0-based, so a value of 0 is shown as 1.
	        btnFecha.setText(new StringBuilder()
					// Month is 0 based so add 1
					.append(fechaActual.get(Calendar.DAY_OF_MONTH)).append("/")
					.append(fechaActual.get(Calendar.MONTH) + 1).append("/")
					.append(fechaActual.get(Calendar.YEAR)));
	
	        mostrarCitasDia();
    	} else 	{
    		// Without employees there are no columns to show, so the user can only leave or go
    		// create an employee.
    		showDialog(DIALOG_YES_NO_MESSAGE);
    	}
    }
    
    
    
    /**
     * Repaints the grid for fechaActual from scratch: clears every cell, reads each agenda row of
     * that date, finds its start cell by start time and employee and colours intervalos cells from
     * there. Rows whose start cell is not found (index -1) are skipped. Ends by scrolling to the
     * current hour.
     */
    private void mostrarCitasDia(){
    	
    	//Ponemos el vector de colores por el inicio para los nuevos cambios
    	posColor=0;
    	//Limpiamos el grid con los valores anteriores
    	adapta.LimpiarCeldas();
        // Setting the adapter again makes the grid redraw the cleared cells.
        calendario.setAdapter(adapta);
		
    	// java.sql.Date prints as yyyy-mm-dd, which is the text compared against the fecha column.
    	Date fecha = new Date(fechaActual.getTime().getTime());
    	String consulta = "Select fecha,codempleado,horadesde,horahasta,intervalos,texto " +
    			" from agenda where fecha = '" + fecha + "'";
    	Cursor c;
    	c= db.rawQuery(consulta, null);
    	if (c.moveToFirst()){
    		do {
    			//Montamos los datos de la cita
    			
    			//Hora desde de la cita
    			String hora=c.getString(c.getColumnIndex("horadesde"));
    			// Times are stored as hours:minutes text; for example 09:30 gives HOUR_OF_DAY 9
    			// and MINUTE 30 on today's date, keeping the current seconds.
    			Calendar chora = Calendar.getInstance();
    			chora.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hora.split(":")[0]));
    			chora.set(Calendar.MINUTE, Integer.parseInt(hora.split(":")[1]));
    			java.util.Date horaD = new java.util.Date(chora.getTime().getTime());
    			
    			//Hora Hasta de la cita
    			String horahasta=c.getString(c.getColumnIndex("horahasta"));
    			Calendar choraHasta = Calendar.getInstance();
    			choraHasta.set(Calendar.HOUR_OF_DAY, Integer.parseInt(horahasta.split(":")[0]));
    			choraHasta.set(Calendar.MINUTE, Integer.parseInt(horahasta.split(":")[1]));
    			
    			//Creamos el objeto cita 
    			Cita cita = new Cita(c.getLong(c.getColumnIndex("codempleado")),fechaActual.getTime(),
    					chora.getTime(), choraHasta.getTime(),
    					c.getString(c.getColumnIndex("texto")),c.getInt(c.getColumnIndex("intervalos")));
    			
    			//Cogemos la celda a colorear
    			int posicion=adapta.getPosXHorayEmpleado(horaD,c.getInt(c.getColumnIndex("codempleado")));
    			// celdaSeleccionada is overwritten here because ColorearCeldasCita paints from it.
    			if (posicion>-1)
    			{
	    			//cogemos la celda donde empieza la cita
	    			celdaSeleccionada = adapta.getItem(posicion);
	    			//La colereamos
	    			ColorearCeldasCita(c.getString(c.getColumnIndex("texto")), 
	    					c.getInt(c.getColumnIndex("intervalos")),cita);
    			}
	    		} while(c.moveToNext());
    		}
    	c.close();
    	posicionarHoraActual();
	}

    
    /**
     * Only request code 1 with RESULT_OK is handled, so a cancelled AltaCita leaves grid and
     * database unchanged. The Cita takes employee and start hour from celdaSeleccionada and its
     * end and cell count from the extras, which default to 0 when missing.
     */
    @Override 
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {  
    	super.onActivityResult(requestCode, resultCode, data);

    	switch (requestCode)  {     
    		case (1) : { 
    			if (resultCode == Activity.RESULT_OK) 	{ 
    				//Capturamos los datos de la cita 
    				String texto = data.getStringExtra("Texto");
    				java.util.Date horaHasta = new java.util.Date(data.getLongExtra("HoraHasta",0));
    				int numCeldas = data.getIntExtra("NumCeldas",0);
    				//Montamos la Cita
    				Cita cita = new Cita(celdaSeleccionada.getCodempleado(),
    						fechaActual.getTime(), celdaSeleccionada.getHora(), horaHasta, texto,numCeldas);
    				//Grabamos la cita y luego lo vemos en el grid.
    				GrabarCita(texto,horaHasta,numCeldas);
    				//Si la cita tiene texto la coloreamos, si no recargamos las citas del día
    				if (texto.length()>0)
    				{
	    				//montamos la cita y agrandamos el número de celdas según el contenido de numceldas y mostramos
	    				ColorearCeldasCita(texto, numCeldas,cita);
    				}
    				else
    				{
    					// Empty text means the appointment was cleared in AltaCita, so the day is
    					// reloaded from the database instead of painting blank cells.
    					mostrarCitasDia();
    				}
    			} 
    		break; 
    		} 
    	} 
    }  

	 /**
	  * Opens the date picker; it is built in onCreateDialog with the DIALOG_FECHA_MESSAGE id.
	  */
	 public void SeleccionarFecha(View v) 
	    {  
	        showDialog(DIALOG_FECHA_MESSAGE);  
	    }  

    
    // the callback received when the user "sets" the date in the dialog  
	    private DatePickerDialog.OnDateSetListener mDateSetListener = 
	    		new DatePickerDialog.OnDateSetListener() 
	    {   
	        // Rebuilds fechaActual from now with the chosen day, month and year, so the time of
	        // day stays current; the label adds 1 to the 0-based month, then the new day is
	        // loaded.
	        public void onDateSet(DatePicker view, int year,  
	                int monthOfYear, int dayOfMonth)  
	        {  
	            String date_selected = String.valueOf(dayOfMonth) + "/"+  
	                    String.valueOf(monthOfYear + 1) + "/" + String.valueOf(year);  
	    		fechaActual = Calendar.getInstance();
	            fechaActual.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	            fechaActual.set(Calendar.MONTH, monthOfYear);
	            fechaActual.set(Calendar.YEAR, year);
	            btnFecha.setText(date_selected);
	            mostrarCitasDia();
	        }  
	    };  

	    /**
	     * Stores the appointment for fechaActual using the employee and start hour of
	     * celdaSeleccionada.
	     */
	    private void GrabarCita(String texto, java.util.Date horaHasta,int numCeldas){
	    	BaseDatos.grabarCita(db, fechaActual, celdaSeleccionada.getCodempleado(), celdaSeleccionada.getHora(), 
	    			horaHasta, numCeldas,texto);
	    }
	    
	    /**
	     * Does nothing when numCeldas is 0 or less. Otherwise the start cell gets the text and the
	     * next numCeldas-1 cells in the same column get empty text, all with the same colour and
	     * Cita; for example 3 cells from row 4 cover rows 4, 5 and 6. The colour index then
	     * advances, going from 7 back to 0.
	     */
	    private void ColorearCeldasCita(String texto, int numCeldas, Cita cita)
	    {
	    	//Si la cita ocupa alguna celda se actualiza
				if (numCeldas>0)
				{
					List<CeldaAgenda> lista = new ArrayList<CeldaAgenda>();
					
					//Colocamos el texto y el color en la celda seleccionada
					celdaSeleccionada.setTexto(texto);
					celdaSeleccionada.setColorFondo(colores[posColor]);
					celdaSeleccionada.setCita(cita);
					lista.add(celdaSeleccionada);
					
					//Cambiamos el color a las siguientes celdas
					for(int i=1;i<numCeldas;i++)
					{
						CeldaAgenda cAux;
						int fila = celdaSeleccionada.getPosFila()+i;
						//buscamos la celda
						cAux = adapta.getItem(adapta.getPosListaXFilaColumna(fila,celdaSeleccionada.getPosColumna()));
						//La colocamos la misma información en las otras celdas
						cAux.setTexto("");
						cAux.setColorFondo(colores[posColor]);
						cAux.setCita(cita);
						lista.add(cAux);
					}
					//COLOREAMOS 
					adapta.ColorearCeldas(lista);
					// Re-setting the adapter redraws the grid after the cells change.
					calendario.setAdapter(adapta);
					
					//Cambiamos el color para la siguiente cita
					posColor++;
					if (posColor>=colores.length)
						posColor=0;
					
					posicionarHoraActual();
				}
	    	
	    }
	    
	    /**
	     * Enlarges in steps of 10, capped at 150.
	     */
	    public void MasZoom(View button)
	    {
	    	zoom+=10;
	    	if (zoom>=150)
	    		zoom=150;
	    	RedimensionarGrid();
	    }
	    /**
	     * Applies zoom to the adapter, sets it again so the grid rebuilds its cells, then scrolls
	     * back to the current hour.
	     */
	    private void RedimensionarGrid(){
	    	adapta.Redimensionar(zoom);
	        calendario.setAdapter(adapta);
	    	posicionarHoraActual();
	    }
	    
	    /**
	     * Scrolls to the first-column cell of the row for the current hour; if that index exceeds
	     * getNumFilas() times the column count, the position computed for row getNumFilas() is
	     * used instead.
	     */
	    private void posicionarHoraActual(){
	    	//posicionamos el grid en la hora actual para el día seleccionado
	    	int pos=0;
	    	int fila=adapta.getFilaXHoraActual();
	    	pos=adapta.getPosListaXFilaColumna(fila, 0);
	    	if (pos>adapta.getNumFilas()*(emp.length+1))
	    		pos=adapta.getPosListaXFilaColumna(adapta.getNumFilas(), 0);
	    	
	    	calendario.setSelection(pos);
	    }
	    
	    /**
	     * Shrinks in steps of 10, floored at -50.
	     */
	    public void MenosZoom(View button)
	    {
	    	zoom-=10;
	    	if (zoom<=-50)
	    		zoom=-50;
	    	RedimensionarGrid();
	    }
	    public void Salir(View b){
	    	finish();
	    }
	    
	    /**
	     * showDialog calls this only the first time for each id, so later openings of the date
	     * picker reuse the same dialog.
	     */
	    @Override  
	     protected Dialog onCreateDialog(int id)  
	     {  
	        Dialog dialogo = null;  
	       switch (id)  
	       {  
	        case DIALOG_FECHA_MESSAGE:  
	    	   final Calendar c = Calendar.getInstance();  
	           int cyear = c.get(Calendar.YEAR);  
	           int cmonth = c.get(Calendar.MONTH);  
	           int cday = c.get(Calendar.DAY_OF_MONTH);  
	           dialogo = new DatePickerDialog(this, mDateSetListener, cyear, cmonth, cday);  
	           break;  
	        case DIALOG_YES_NO_MESSAGE:
	             dialogo = new AlertDialog.Builder(this)
	                .setTitle(R.string.alert_dialog_NecesitaEmpleado)
	                .setMessage(R.string.alert_dialog_NecesitaEmpleado_Mensaje)
	                .setPositiveButton(R.string.Salir, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                        Volver();
	                    }
	                })
	                .setNegativeButton(R.string.NuevoEmpleado, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {

	                        NuevoEmpleado();
	                    }
	                })
	                .create();
	             break;  	        
	       }  
	      return dialogo;  
	    }
	    
	    
	/**
	 * Finishes after starting Alta_Empleado so that going back does not return to this empty
	 * agenda; the agenda must be opened again to load the new employee.
	 */
	protected void NuevoEmpleado() {
		Intent intent = new Intent(this,Alta_Empleado.class);
		this.startActivity(intent);
		this.finish();
		
	}



	protected void Volver() {
		this.finish();
	}

}
