/*
 * Holds one cell of an appointment grid: its display text, background colour, time, employee code,
 * three position indices and the Cita it shows, if any. Values only go in through the constructors
 * or setters and come back out unchanged, with nothing computed here. toString formats the time
 * with the shared Formatos.df_hora formatter.
 */
package norreTec;

import java.util.Date;

public class CeldaAgenda {
	
	private String texto;
	private String colorFondo;
	/**
	 * Only the time of day is meant here, since toString prints it with the HH:mm pattern alone.
	 */
	private Date hora;
	private long codempleado;
	private int posLista;
	private int posFila;
	private int posColumna;
	private Cita cita;
	
	

	public CeldaAgenda(String texto, String colorFondo, Date hora,
			long codempleado, int poslista, int posFila, int posColumna, Cita cita) {
		
		this.texto = texto;
		this.colorFondo = colorFondo;
		this.hora = hora;
		this.codempleado = codempleado;
		this.posLista = poslista;
		this.posFila = posFila;
		this.posColumna = posColumna;
		this.cita = cita;
	}
	
	/**
	 * An empty cell: -1 stands for "no employee" and "no position", and both the time and the
	 * appointment are null.
	 */
	public CeldaAgenda() {
		
		this.texto = "";
		this.colorFondo = "";
		this.hora = null;
		this.codempleado = -1;
		this.posLista = -1;
		this.posFila = -1;
		this.posColumna = -1;
		this.cita = null;
	}
	
	public Cita getCita() {
		return cita;
	}

	public void setCita(Cita cita) {
		this.cita = cita;
	}
	
	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getColorFondo() {
		return colorFondo;
	}

	public void setColorFondo(String colorFondo) {
		this.colorFondo = colorFondo;
	}

	public Date getHora() {
		return hora;
	}

	public void setHora(Date hora) {
		this.hora = hora;
	}

	public long getCodempleado() {
		return codempleado;
	}

	public void setCodempleado(long codempleado) {
		this.codempleado = codempleado;
	}

	public int getPosLista() {
		return posLista;
	}

	public void setPosLista(int posLista) {
		this.posLista = posLista;
	}
	
	public int getPosFila() {
		return posFila;
	}

	public void setPosFila(int posFila) {
		this.posFila = posFila;
	}

	public int getPosColumna() {
		return posColumna;
	}

	public void setPosColumna(int posColumna) {
		this.posColumna = posColumna;
	}

	@Override
	public String toString() {
		// The time goes through the shared df_hora instance, so the output looks like "09:30" and
		// not like the default Date text.
		return "CeldaAgenda [texto=" + texto + ", colorFondo=" + colorFondo
				+ ", hora=" + Formatos.df_hora.format(hora) + ", codempleado="
				+ codempleado + ", posLista=" + posLista + ", posFila="
				+ posFila + ", posColumna=" + posColumna + ", cita=" + cita
				+ "]";
	}
	
	
	
}
