/*
 * Holds one appointment: the employee it belongs to, the day, start and end times, a text and a
 * count of intervals. It only stores and returns values. toString prints the day with df_fecha and
 * both times with df_hora.
 */
package norreTec;

import java.util.Date;

public class Cita {

	long codempleado;
	Date fecha;
	Date horad;   //hora del inicio de la cita
	Date horah;   //hora del fin de la cita
	String texto;
	/**
	 * A plain count that this class never checks against horad and horah, so callers must keep the
	 * two consistent.
	 */
	int intervalos;
	
	public Cita(long idempleado, Date fecha, Date horad, Date horah, String texto, int intervalos) {
		super();
		this.codempleado = idempleado;
		this.fecha = fecha;
		this.horad = horad;
		this.horah = horah;
		this.texto = texto;
		this.intervalos = intervalos;
	}
	
	/**
	 * An empty appointment: employee -1, no day or times, empty text and zero intervals.
	 */
	public Cita() {
		super();
		this.codempleado = -1;
		this.fecha = null;
		this.horad = null;
		this.horah = null;
		this.texto = "";
		this.intervalos = 0;
	}
	
	public long getCodempleado() {
		return codempleado;
	}
	public void setCodempleado(long idempleado) {
		this.codempleado = idempleado;
	}
	public Date getFecha() {
		return fecha;
	}
	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}
	public Date getHorad() {
		return horad;
	}
	public void setHorad(Date horad) {
		this.horad = horad;
	}
	public Date getHorah() {
		return horah;
	}
	public void setHorah(Date horah) {
		this.horah = horah;
	}
	public String getTexto() {
		return texto;
	}
	public void setTexto(String texto) {
		this.texto = texto;
	}
	public int getIntervalos() {
		return intervalos;
	}
	public void setIntervalos(int intervalos) {
		this.intervalos = intervalos;
	}
	@Override
	public String toString() {
		// The day prints as dd/MM/yyyy and each time as HH:mm, for example "fecha=05/03/2024,
		// horad=09:00".
		return "Cita [codempleado=" + codempleado + ", fecha="
				+ Formatos.df_fecha.format(fecha) + ", horad="
				+ Formatos.df_hora.format(horad) + ", horah="
				+ Formatos.df_hora.format(horah) + ", texto=" + texto
				+ ", intervalos=" + intervalos+ "]";
	}
	
	
	
	
}
