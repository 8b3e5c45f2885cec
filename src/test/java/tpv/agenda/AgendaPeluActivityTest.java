/*
 * Exercises the appointment agenda opened from the main menu's Agenda button. The body is a
 * GridView with a column of time labels and then one column per employee, and each row covers a
 * quarter hour from 08:00. Tests tap a cell and run AltaCita from the intent that tap started,
 * then hand its result back with receiveResult. They check both the agenda table and what the grid
 * draws. Cells are reached by position through pos and read through celda, which scrolls first
 * because only visible positions have child views.
 */
package tpv.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tpv.caja.EnCaja.redes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Calendar;

import BD.BaseDatos;
import mantenimientos.Alta_Empleado;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import tpv.caja.PantallaPrincipal;
import tpv.caja.PantallaPrincipalTest;
import tpv.caja.R;

@RunWith(RobolectricTestRunner.class)
public class AgendaPeluActivityTest {

	// 4 columns (hours + the 3 sample employees), rows of 15 minutes from 08:00
	static final int COLS = 4;

	static int pos(int hora, int minuto, int col) {
		// Rows count quarter hours since 08:00. For example, pos(10, 0, 1) = ((2 * 4 + 0) * 4) + 1
		// = 33. Minutes off a quarter round down through integer division.
		return ((hora - 8) * 4 + minuto / 15) * COLS + col;
	}

	/** The main menu started offline on a fresh install (it records the demo licence). */
	static PantallaPrincipal menu() {
		// The network state is set before the menu is built, since its start-up runs under it.
		redes(false);
		return PantallaPrincipalTest.arrancar();
	}

	/** The agenda that the menu's Agenda button starts. */
	static AgendaPeluActivity abrirAgenda(PantallaPrincipal menu) {
		return PantallaPrincipalTest.abrir(menu, R.id.btnAgenda, AgendaPeluActivity.class);
	}

	static SQLiteDatabase db(Activity a) {
		return BaseDatos.CreaConexionBD(a);
	}

	/** The cell view the body grid shows at that position (scrolled into sight). */
	static TextView celda(Activity a, int p) {
		GridView g = (GridView) a.findViewById(R.id.agenda);
		// setSelection brings p into view; idling the main looper runs the layout pass, so the
		// child views exist.
		g.setSelection(p);
		shadowOf(Looper.getMainLooper()).idle();
		// The grid holds views only for visible cells, so the child index is the position minus
		// the first visible one.
		return (TextView) g.getChildAt(p - g.getFirstVisiblePosition());
	}

	/** Background colour of a cell, or 0 when it keeps the plain cell style. */
	static int color(Activity a, int p) {
		Drawable d = celda(a, p).getBackground();
		// Cells inside an appointment get a ColorDrawable. Any other background counts as 0, which
		// cannot be mistaken for Color.MAGENTA.
		return d instanceof ColorDrawable ? ((ColorDrawable) d).getColor() : 0;
	}

	static void pulsar(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Taps the cell, runs AltaCita (text typed, then the buttons pressed), and hands its result back. */
	static AltaCita cita(Activity agenda, int p, String texto, int... botones) {
		celda(agenda, p).performClick();
		Intent i = shadowOf(agenda).getNextStartedActivityForResult().intent;
		assertEquals(AltaCita.class.getName(), i.getComponent().getClassName());
		AltaCita alta = Robolectric.buildActivity(AltaCita.class, i).setup().get();
		// A null text leaves the field as AltaCita filled it, for example with an existing
		// appointment's text.
		if (texto != null)
			((EditText) alta.findViewById(R.id.txtcita)).setText(texto);
		for (int b : botones)
			pulsar(alta, b);
		ShadowActivity s = shadowOf(alta);
		// The buttons given must end with one that closes AltaCita, or the hand-back would carry
		// no final result.
		assertTrue(alta.isFinishing());
		shadowOf(agenda).receiveResult(i, s.getResultCode(), s.getResultIntent());
		return alta;
	}

	static String leer(SQLiteDatabase db, String sql) {
		Cursor c = db.rawQuery(sql, null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext())
			for (int k = 0; k < c.getColumnCount(); k++)
				sb.append(c.getString(k)).append(k + 1 < c.getColumnCount() ? "," : ";");
		c.close();
		return sb.toString();
	}

	@Test
	public void citaCreadaConSuDuracionSeGuardaSePintaYSeBorra() {
		Activity a = abrirAgenda(menu());
		GridView cab = (GridView) a.findViewById(R.id.cabecera);
		assertEquals("Alicia", ((TextView) cab.getAdapter().getView(1, null, cab)).getText().toString());
		// Column 0 holds the time labels; its 10:00 row reads "10:00 - 10:15".
		assertEquals("10:00 - 10:15", celda(a, pos(10, 0, 0)).getText().toString());

		// Alicia (column 1) at 10:00: default end 10:30, +15 twice, -15 once = 10:45, 3 cells
		int p = pos(10, 0, 1);
		celda(a, p).performClick();
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		AltaCita alta = Robolectric.buildActivity(AltaCita.class, i).setup().get();
		EditText hasta = (EditText) alta.findViewById(R.id.txthorah);
		assertEquals("10:00", ((EditText) alta.findViewById(R.id.txthorad)).getText().toString());
		assertEquals("10:30", hasta.getText().toString());
		((EditText) alta.findViewById(R.id.txtcita)).setText("Corte Ana");
		pulsar(alta, R.id.btnMas);
		pulsar(alta, R.id.btnMas);
		assertEquals("11:00", hasta.getText().toString());
		pulsar(alta, R.id.btnMenos);
		assertEquals("10:45", hasta.getText().toString());
		pulsar(alta, R.id.cmdgrabar);
		shadowOf(a).receiveResult(i, shadowOf(alta).getResultCode(), shadowOf(alta).getResultIntent());

		// java.sql.Date prints yyyy-mm-dd, the form the fecha column is compared with.
		String hoy = new java.sql.Date(System.currentTimeMillis()).toString();
		// The expected row holds employee code 1, the two times, 3 quarter-hour intervals for
		// 10:00 to 10:45, and the typed text.
		assertEquals("1,10:00:00,10:45:00,3,Corte Ana;",
				leer(db(a), "select codempleado,horadesde,horahasta,intervalos,texto from agenda where fecha='" + hoy + "'"));
		assertEquals("Corte Ana", celda(a, p).getText().toString());
		for (int k = 0; k < 3; k++)
			assertEquals(Color.MAGENTA, color(a, p + k * COLS));
		// The cell after the appointment's end is plain, and so is the neighbour in the next
		// column.
		assertEquals(0, color(a, p + 3 * COLS));
		assertEquals(0, color(a, p + 1));

		// the day drawn again from the database shows it the same
		Activity b = abrirAgenda(menu());
		assertEquals("Corte Ana", celda(b, p).getText().toString());
		assertEquals(Color.MAGENTA, color(b, p + 2 * COLS));
		assertEquals(0, color(b, p + 3 * COLS));

		// reopened, it brings its text; deleted, the day shows it no more
		alta = cita(b, p, null, R.id.cmdBorrar);
		// Opening a taken cell passes its text to AltaCita in the "Cita" extra.
		assertEquals("Corte Ana", alta.getIntent().getStringExtra("Cita"));
		assertEquals("", leer(db(b), "select * from agenda"));
		for (int k = 0; k < 3; k++)
			assertEquals(0, color(b, p + k * COLS));
		assertEquals("", celda(b, p).getText().toString());
	}

	@Test
	public void losLimitesDeLaHoraFinal() {
		Activity a = abrirAgenda(menu());
		// from 21:30 the end is already 22:00; one step down reaches the 15-minute minimum
		celda(a, pos(21, 30, 2)).performClick();
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		AltaCita alta = Robolectric.buildActivity(AltaCita.class, i).setup().get();
		View mas = alta.findViewById(R.id.btnMas), menos = alta.findViewById(R.id.btnMenos);
		// From 21:30 the end shown is 22:00, the latest allowed, so btnMas is hidden.
		assertEquals(View.GONE, mas.getVisibility());
		menos.performClick();
		assertEquals("21:45", ((EditText) alta.findViewById(R.id.txthorah)).getText().toString());
		// At 21:45 only one quarter is left, so btnMenos hides and btnMas shows again.
		assertEquals(View.GONE, menos.getVisibility());
		assertEquals(View.VISIBLE, mas.getVisibility());
		((EditText) alta.findViewById(R.id.txtcita)).setText("Peinado");
		pulsar(alta, R.id.cmdgrabar);
		// The result carries the number of cells the appointment spans.
		assertEquals(1, shadowOf(alta).getResultIntent().getIntExtra("NumCeldas", 0));
		// leaving without saving stores nothing
		alta = cita(a, pos(21, 45, 1), "Nada", R.id.cmdsalir);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(alta).getResultCode());
		// The table is empty even though the 21:30 appointment was saved in AltaCita: its result
		// was never handed to the agenda, so rows are written only when the agenda receives the
		// result.
		assertEquals("", leer(db(a), "select * from agenda"));
	}

	@Test
	public void otraFechaMuestraSoloSusCitas() {
		Activity a = abrirAgenda(menu());
		Calendar manana = Calendar.getInstance();
		manana.add(Calendar.DAY_OF_MONTH, 1);
		Calendar d = Calendar.getInstance();
		d.set(Calendar.HOUR_OF_DAY, 12);
		d.set(Calendar.MINUTE, 0);
		Calendar h = (Calendar) d.clone();
		h.add(Calendar.MINUTE, 30);
		// Tomorrow's 12:00–12:30 appointment, 2 intervals long, is written straight to the
		// database. Today's is then made through the agenda, so both days hold one.
		BaseDatos.grabarCita(db(a), manana, 2, d.getTime(), h.getTime(), 2, "Tinte Eva");
		cita(a, pos(10, 0, 1), "Corte Ana", R.id.cmdgrabar);

		pulsar(a, R.id.btnSelFecha);
		// The date picker is the latest dialog shown; choosing tomorrow and pressing OK reloads
		// the grid once the looper idles.
		DatePickerDialog dlg = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		dlg.updateDate(manana.get(Calendar.YEAR), manana.get(Calendar.MONTH), manana.get(Calendar.DAY_OF_MONTH));
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The date button shows day/month/year without zero padding and with the month counted
		// from 1.
		assertEquals(manana.get(Calendar.DAY_OF_MONTH) + "/" + (manana.get(Calendar.MONTH) + 1) + "/" + manana.get(Calendar.YEAR),
				((Button) a.findViewById(R.id.btnSelFecha)).getText().toString());
		// Only tomorrow's appointment shows: its two cells, 12:00 and 12:15, are painted and 12:30
		// is plain. Today's 10:00 cell is empty.
		assertEquals("Tinte Eva", celda(a, pos(12, 0, 2)).getText().toString());
		assertEquals(Color.MAGENTA, color(a, pos(12, 15, 2)));
		assertEquals(0, color(a, pos(12, 30, 2)));
		assertEquals("", celda(a, pos(10, 0, 1)).getText().toString());
		assertEquals(0, color(a, pos(10, 0, 1)));
	}

	@Test
	public void elZoomCambiaElAltoDeLasCeldasYSeMantieneAlCambiarDeDia() {
		Activity a = abrirAgenda(menu());
		int p = pos(9, 0, 1);
		int alto = celda(a, p).getHeight();
		// Cells start 45 px high under the test's display.
		assertEquals(45, alto);
		pulsar(a, R.id.btnMas);
		// One btnMas makes the cells 49 px high.
		assertEquals(49, celda(a, p).getHeight());
		// a new appointment without text reloads the day: the zoom stays
		cita(a, p, null, R.id.cmdgrabar);
		assertEquals(49, celda(a, p).getHeight());
		pulsar(a, R.id.btnMenos);
		pulsar(a, R.id.btnMenos);
		// Two btnMenos then end at 40, below the starting height.
		assertEquals(40, celda(a, p).getHeight());
	}

	@Test
	public void sinEmpleadosOfreceDarDeAltaUno() {
		PantallaPrincipal menu = menu();
		// Employees are deleted before the agenda opens, so it starts with none.
		db(menu).execSQL("delete from empleados");
		AgendaPeluActivity agenda = abrirAgenda(menu);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dlg.isShowing());
		// The negative button of the dialog the agenda shows starts Alta_Empleado and closes the
		// agenda.
		dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Alta_Empleado.class.getName(),
				shadowOf(agenda).getNextStartedActivity().getComponent().getClassName());
		assertTrue(agenda.isFinishing());
	}
}
