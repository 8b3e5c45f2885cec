package tpv.agenda;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import norreTec.CeldaAgenda;
import norreTec.Formatos;
import norreTec.Persona;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tpv.caja.R;

/**
 * Grid adapter stored row by row. Column 0 holds the time slot and columns 1..n hold one employee
 * each, in the order of the empleados array.
 */
public class AgendaAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * 56 rows of 15 minutes starting at 08:00 cover 08:00 up to 22:00.
	 */
	private int numFilas = 56;
	private int numColumnas;
	private Persona[] empleados;
	private int mCeldaHeight;
	private List<CeldaAgenda> mItems;
	private boolean SoloCabecera = false;
	OnAgendaListener listener;
	private double zoom;
	
	public AgendaAdapter(Context c,Persona[] empleados,boolean SoloCabecera, double zoom, DisplayMetrics metrics) {
		mContext = c;
		// One extra column is added for the hours.
		numColumnas = empleados.length + 1;
		this.zoom = zoom;
		
		this.empleados = empleados;
		this.SoloCabecera = SoloCabecera;
		
		if(SoloCabecera)
			CrearListaCabecera();
		else{
			// CrearListaAgenda must run before CargarHoras, because CargarHoras writes into cells
			// that must already exist.
			CrearListaAgenda();
			CargarHoras();
		}

	}
	
	public AgendaAdapter(Context c,Persona[] empleados,boolean SoloCabecera, DisplayMetrics metrics) {
		mContext = c;
		numColumnas = empleados.length + 1;
		zoom= 0;
		
		this.empleados = empleados;
		this.SoloCabecera = SoloCabecera;
		
		if(SoloCabecera)
			CrearListaCabecera();
		else{
			CrearListaAgenda();
			CargarHoras();
		}

	}
	
	public int getNumFilas(){
		return this.numFilas;
	}
	
	/**
	 * Crea la lista de Objetos de la cabecera
	 * que luego se utilizará para cargar el grid
	 */
	private void CrearListaCabecera(){
		mItems = new ArrayList<CeldaAgenda>();
		
		//La primera columna no se usará ni se verá esté vacía
		mItems.add(new CeldaAgenda("","",null,-1L,0,0,0,null));
		
		//Recorro el array de empleados y los añado al array de items
		//y en la cabecera añado el nombre. Si son empleados el nombre y
		//el código en el Objeto
		for(int i=1;i<numColumnas;i++){
			mItems.add(
					new CeldaAgenda(
							empleados[i-1].getNombre(),
							"",
							null,
							empleados[i-1].getCodigo(),
							i,
							0,
							i,
							null));
		}
		
		mCeldaHeight = 30;
		
	}
	
	/**
	 * Cargar horas en la primera columna de la lista
	 */
	private void CargarHoras(){
		Calendar calD = Calendar.getInstance();
		Calendar calH = Calendar.getInstance();
		
		//Se escribe la primera hora, desde donde real-
		//mente se quiere iniciar la agenda
		calD.set(Calendar.HOUR_OF_DAY, 8);
		calD.set(Calendar.MINUTE, 0);
		calD.set(Calendar.SECOND, 0);
		calH.set(Calendar.HOUR_OF_DAY, 8); 
		calH.set(Calendar.MINUTE, 15);
		calH.set(Calendar.SECOND, 0);
		
		//Se asignan las horas a los Objetos de las celdas
		for(int i=0;i<numFilas;i++){
			// Copies are taken so each cell keeps its own time while the calendars keep advancing.
			Date horaD = new Date(calD.getTime().getTime());
			Date horaH = new Date(calH.getTime().getTime());
			String cadena = Formatos.df_hora.format(horaD) + " - " + Formatos.df_hora.format(horaH);
			
			EscribirCelda(i, 0, cadena, horaD, -1L);
			
			//Se inicializan las celdas de empleados para que se puedan comparar luego
			for(int j=1;j<numColumnas;j++){
				EscribirCelda(i, j,"",horaD,empleados[j-1].getCodigo());
			}
			
			//Se aumenta la hora en quince minutos
			calD.add(Calendar.MINUTE, 15);
			calH.add(Calendar.MINUTE, 15);
		}
	}
	
	/**
	 * Crea la lista de Objetos del adaptador para que
	 * luego se utilice para cargar el grid
	 */
	private void CrearListaAgenda(){
		mItems = new ArrayList<CeldaAgenda>();
		for(int i=0;i<numFilas*numColumnas;i++){
			mItems.add(
					new CeldaAgenda(
							String.valueOf(i),
							"",
							null,
							-1L,
							i,
							getFilaXPosLista(i),
							getColXPosLista(i),
							null));
		}
		
		mCeldaHeight = 45;

		// zoom is a percentage added to the base height. For example, zoom 20 gives 45 + 9 = 54,
		// and the fraction is truncated by the int cast.
		if(zoom!=0){
			double alto = mCeldaHeight;
			double aumento = alto*(zoom/100);
			double nuevoalto = mCeldaHeight+aumento;
			mCeldaHeight = (int) nuevoalto;
		}
		
	}
	
	/**
	 * Redimensionar grid segun el zoom
	 */
	public void Redimensionar(double zoom){
		// Only the stored height (and the zoom that CrearListaAgenda reapplies) changes, and
		// views pick it up the next time getView runs.
		this.zoom = zoom;
		mCeldaHeight = 45;
		
		if(zoom!=0){
			double alto = mCeldaHeight;
			double aumento = alto*(zoom/100);
			double nuevoalto = mCeldaHeight+aumento;
			mCeldaHeight = (int) nuevoalto;
		}
		
	}
	
	/**
	 * Obtener la posición de un ítem del adaptador
	 * a partir de su fila y columna
	 */
	public int getPosListaXFilaColumna(int fila, int columna){
		// Row-major index. With 4 columns, row 2 and column 3 give 2*4 + 3 = 11.
		return (numColumnas*fila) + columna;
	}
	
	/**
	 * Obtener fila que ocupa una determinada posición
	 * del adaptador
	 */
	private int getFilaXPosLista(int pos){
		return pos/numColumnas;
	}
	/**
	 * Obtener columna que ocupa una determinada posición
	 * del adaptador
	 */
	private int getColXPosLista(int pos){
		// Same result as pos % numColumnas. For example, 11 with 4 columns gives 3.
		return pos-(numColumnas*(pos/numColumnas));
	}
	
	/**
	 * Se devuelve la fila en función de la hora pasada
	 * por parámetro
	 */
	private int getFilaXHora(Date hora){
		// Matches hour and minute only; the date is ignored. Returns -1 when no slot matches.
		// Cells in column 0 must already have a time set by CargarHoras.
		CeldaAgenda cAux;
		int resultado = -1;
		boolean benc = false;
		int i=0;
		
		do{
			cAux = mItems.get(getPosListaXFilaColumna(i,0));
			
			if(cAux.getHora().getHours() == hora.getHours() && cAux.getHora().getMinutes() == hora.getMinutes()){
				benc = true;
				resultado = i;
			}
			i++;
		}while(!benc && i<numFilas);
		
		return resultado;
	}
	
	/**
	 * Se devuelve la fila en función de la hora actual
	 */
	public int getFilaXHoraActual(){
		Date hora = new Date();
		CeldaAgenda cAux;
		int resultado = -1;
		boolean benc = false;
		int i=0;
		
		do{
			cAux = mItems.get(getPosListaXFilaColumna(i,0));
			
			// Only the hour is compared, so this returns the first quarter-hour row of the current
			// hour. Outside 08:00–21:59 it returns -1.
			if(cAux.getHora().getHours() == hora.getHours()){
				benc = true;
				resultado = i;
			}
			i++;
		}while(!benc && i<numFilas);
		
		return resultado;
	}
	
	/**
	 * Se devuelve la columna en función del código
	 * del empleado
	 */
	private int getColXEmpleado(long codEmpleado){
		int resultado = -1;
		boolean benc = false;
		int i=0;
		
		do{
			// The do-while reads empleados[0] before checking the bound, so at least one employee
			// is needed. Returns -1 when the code is not found.
			if(empleados[i].getCodigo() == codEmpleado){
				benc = true;
				resultado = i+1;
			}
			i++;
		}while(!benc && i<numColumnas-1);
		
		return resultado;
	}
	
	/**
	 * Se devuelve la posición dentro del grid en función de 
	 * la hora y el código del empleado
	 */
	public int getPosXHorayEmpleado(Date hora,long codEmpleado){
		int resultado = -1;
		
		int fila = getFilaXHora(hora);
		int columna = getColXEmpleado(codEmpleado);
		
		
		if(fila > -1 && columna > -1){
			resultado = getPosListaXFilaColumna(fila, columna);
		}
		
		return resultado;
	}
	
	/**
	 * Se colorean las celdas necesarios según hora
	 */
	public void ColorearCelda(int fila, int columna){
		int pos = getPosListaXFilaColumna(fila, columna);
		CeldaAgenda celda = getItem(pos);
		// The colour is stored as the decimal string of an ARGB int, which getView reads back with
		// Integer.parseInt.
		celda.setColorFondo(String.valueOf(-1048576));
		// Removing and inserting at the same index keeps every other position unchanged.
		mItems.remove(pos);
		mItems.add(pos,celda);
	}
	
	/**
	 * Se colorean todas las celdas de un listado
	 */
	public void ColorearCeldas(List<CeldaAgenda> lista){
		CeldaAgenda celda;
		
		for(int i=0;i<lista.size();i++){
			celda = lista.get(i);

			ColorearCelda(celda);
		}
	}
	
	/**
	 * Limpiar las celdas de todas las agenda
	 */
	public void LimpiarCeldas(){
		CrearListaAgenda();
		CargarHoras();
	}
	
	/**
	 * Se colorean las celdas necesarios según hora
	 */
	private void ColorearCelda(CeldaAgenda celda){
		// The cell's own row and column decide where it goes, replacing whatever cell was there.
		int pos = getPosListaXFilaColumna(celda.getPosFila(), celda.getPosColumna());
		mItems.remove(pos);
		mItems.add(pos,celda);
	}
	
	/**
	 * Escribir el contenido de la celda a partir de la
	 * fila y la columna
	 */
	public void EscribirCelda(int fila, int columna, String texto, Date hora, long codempleado){
		int pos = getPosListaXFilaColumna(fila, columna);
		CeldaAgenda celda = getItem(pos);
		celda.setTexto(texto);
		celda.setHora(hora);
		celda.setCodempleado(codempleado);
		mItems.remove(pos);
		mItems.add(pos,celda);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public CeldaAgenda getItem(int position) {
		return mItems.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = new TextView(mContext);
		view.setGravity(Gravity.CENTER);
		view.setText(mItems.get(position).getTexto());
		if(!SoloCabecera){
			view.setBackgroundResource(R.drawable.estilo_celda);
			// An empty colour keeps the default cell style. getColorFondo() must not return null.
			if(!mItems.get(position).getColorFondo().equals("")){
				view.setBackgroundColor(Integer.parseInt(mItems.get(position).getColorFondo()));
				view.setTextColor(Color.BLACK);
				view.setGravity(Gravity.TOP|Gravity.LEFT);
			}
			//La columna de las horas tiene un estilo diferente
			if(position%numColumnas==0 || position==0)
				view.setBackgroundResource(R.drawable.estilo_listas);
		}
		
		view.setHeight(mCeldaHeight);
		
		// Only employee cells get a click listener. setOnAgendaListener must be called before any
		// cell is clicked.
		if(!SoloCabecera && (position%numColumnas!=0) && (position!=0)){
			asignarEvento(view,position);
		}
		
		return view;
	}
	
	private void asignarEvento(View vista, int pos){
		vista.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				listener.OnCeldaClick(v, mItems.get(pos), getFilaXPosLista(pos), getColXPosLista(pos));
			}
		});
	}
	
	public void setOnAgendaListener(OnAgendaListener l){
		listener = l;
	}
	
}
