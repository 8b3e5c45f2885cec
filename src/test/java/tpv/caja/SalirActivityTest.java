package tpv.caja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import BD.BaseDatos;
import registro.Goto10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SalirActivityTest {

	/** Runs the first background tasks on their own threads and holds back the rest: SalirActivity retries
	 *  for as long as the licence service refuses, so the test lets one round run and stops the next. */
	static class PrimerasTareas implements Executor {
		/**
		 * Each of the first maximo tasks gets its own real thread; any later task is never run but
		 * releases retenida.
		 */
		final int maximo;
		final AtomicInteger lanzadas = new AtomicInteger();
		final CountDownLatch retenida = new CountDownLatch(1);

		PrimerasTareas(int maximo) {
			this.maximo = maximo;
		}

		@Override
		public void execute(Runnable tarea) {
			// getAndIncrement counts each call exactly once, even when tasks start others
			// concurrently.
			if (lanzadas.getAndIncrement() < maximo) new Thread(tarea).start();
			else retenida.countDown();
		}
	}

	@Test
	public void elServicioDeLicenciasRechazaYLaPantallaNoSeCierra() throws Exception {
		Activity inicio = Robolectric.buildActivity(Activity.class).get();
		SQLiteDatabase db = BaseDatos.CreaConexionBD(inicio);
		// Registering first gives SalirActivity a licence to query.
		assertTrue(new Goto10(inicio).ComprobacionInicial(db));

		// the sync task and, after the refusal, the local store set-up of the retry; the retried sync is held
		PrimerasTareas tareas = new PrimerasTareas(2);
		ShadowPausedAsyncTask.overrideExecutor(tareas);
		SalirActivity salir = Robolectric.buildActivity(SalirActivity.class).setup().get();
		// Waits up to 20 s for the third task; a timeout means the refusal was not retried.
		assertTrue("the refused sync was not retried", tareas.retenida.await(20, TimeUnit.SECONDS));

		// the query for this device's licence reached the service's stand-in and was refused
		List<ShadowLog.LogItem> peticiones = ShadowLog.getLogsForTag("MobileServiceTable");
		// Exactly one query, because the held retry never runs.
		assertEquals(1, peticiones.size());
		assertTrue(peticiones.get(0).msg, peticiones.get(0).msg.matches(
				"The licence service \\(https://servicio-licencias.example\\) refused query Id eq 'P.+' on table Licencias"));

		// the screen stays
		assertFalse(salir.isFinishing());
	}
}
