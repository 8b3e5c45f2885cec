package tpv.agenda;

import norreTec.CeldaAgenda;

/**
 * Fired by the agenda grid when a cell is tapped, with the cell and its row and column.
 */
public interface OnAgendaListener {
	//Objeto agenda pincha una celda donde está dibujada la cita o la quiere crear
		void OnCeldaClick(Object objeto, CeldaAgenda celda, int fila, int col);
}
