package tpv.caja;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servidores.ServiciosWeb;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program: the manifest's launcher activity under Robolectric (its host), on a fresh install, with
 * the report service stand-in (stubs/servers) up and a connected Wi-Fi, and prints what the main menu shows.
 * Not a test (surefire's default run skips it): {@code mvn -q test -Dtest=Arranque}
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void arrancar() throws Exception {
		// The service is up before the menu starts, so a report sent at startup finds it; parar in
		// finally stops it even if the menu fails.
		ServiciosWeb web = ServiciosWeb.iniciar();
		try {
			// Connected Wi-Fi, unlike the tests' offline start.
			EnCaja.redes(true);
			// The launcher activity comes from the manifest, so whichever activity is marked as
			// launcher is the one started.
			Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Activity menu = Robolectric.buildActivity(Class.forName(lanzador.getComponent().getClassName())
					.asSubclass(Activity.class), lanzador).setup().get();
			StringBuilder s = new StringBuilder("\n=== " + menu.getTitle() + " ===\n");
			mostrar(menu.getWindow().getDecorView().findViewById(android.R.id.content), s);
			System.out.println(s);
			// Waits up to 10000 ms for one request; if none arrives the reports aren't printed.
			if (web.esperarPeticiones(1, 10000))
				for (Map<String, String> informe : web.getInformes())
					System.out.println("Informe de uso recibido por el servicio de informes: " + informe + "\n");
		} finally {
			web.parar();
		}
	}

	private static void mostrar(View v, StringBuilder s) {
		// Hidden views are skipped together with their children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Buttons are TextViews, so they land here; clickable text is shown in brackets.
		if (v instanceof TextView)
			s.append(v.isClickable() ? "[ " + ((TextView) v).getText() + " ]" : ((TextView) v).getText()).append('\n');
		else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null)
			s.append("(bandera: ").append(v.getResources().getResourceEntryName(
					shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId())).append(")\n");
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				mostrar(((ViewGroup) v).getChildAt(i), s);
	}
}
