/*
 * On create, reads the company details from the local options, formats a start date and reads the
 * stored expiry date. It then connects to a remote Licencias table and runs actualizarLicencias on
 * a background thread. That task builds a record keyed by "P" plus the device's ANDROID_ID and
 * queries the remote table for that id. It then either updates the matching record's access count
 * and contact fields or inserts the new record, stores the expiry date in RelacionesFijas and
 * finishes the activity. Any exception in the task calls reconectar, which rebuilds the client,
 * initialises an offline store and runs the task again.
 */
package tpv.caja;

import BD.BaseDatos;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import norreTec.Licencias;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceException;
import com.microsoft.windowsazure.mobileservices.http.OkHttpClientFactory;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncContext;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.SimpleSyncHandler;
import com.squareup.okhttp.OkHttpClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import registro.Goto10;

public class SalirActivity extends Activity {
	Hashtable<String, String> opciones = new Hashtable<String, String>();
	
	/**
	 * These fields are filled from the options table in onCreate and are copied onto an existing
	 * remote record by actualizarLicencias.
	 */
	String version,direccion,idMovil,macDecimal,email,telefono,pais,nomEmpresa,poblacion,accesos;
	Calendar cal;
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * fechaInicio is formatted as dd/MM/yyyy and parsed back with the same pattern in the
	 * background task. fechaCad and fechaAcc are overwritten there.
	 */
	String fechaInicio, fechaCad, fechaAcc = "";
	SQLiteDatabase db;
	private MobileServiceTable<Licencias> mLicenciasTable;
	private MobileServiceClient mClient;

	/**
	 * Returns Nombre from the first row of opciones, or "" when the table is empty.
	 */
	private CharSequence ObtenerNomEmpresa() {
		Cursor c = db.rawQuery("select Nombre from opciones", null);
		String b = "";
		if (c.moveToFirst()) {b = c.getString(c.getColumnIndex("Nombre")); }
		c.close();

		return b;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salir);
		db=BaseDatos.CreaConexionBD(this);
		opciones = BaseDatos.obtenerDatosOpciones(db);
		Goto10 creo = new Goto10(this);
		cal = Calendar.getInstance();
		try {
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(getPackageName(),0);
			version=pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		nomEmpresa=(String) ObtenerNomEmpresa();
		direccion = opciones.get("direccion");
		email = opciones.get("email");
		telefono = opciones.get("telefono");
		poblacion = opciones.get("poblacion");
		accesos = opciones.get("accesos");
		pais = opciones.get("pais");
		dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		// Formats the start date with the dd/MM/yyyy pattern so that actualizarLicencias can parse
		// it.
		fechaInicio=dateFormat.format(creo.obtenerFechaInicio(db).getTime());
		fechaCad = Goto10.ObtenerFechaCaducidad(db);
		try {
			mClient = new MobileServiceClient(
					"https://servicio-licencias.example",
					this);
			// Both the read and write timeouts are set to 20 seconds, on the initial client and
			// again in reconectar.
			mClient.setAndroidHttpClientFactory(new OkHttpClientFactory() {
				@Override
				public OkHttpClient createOkHttpClient() {
					OkHttpClient client = new OkHttpClient();
					client.setReadTimeout(20, TimeUnit.SECONDS);

					client.setWriteTimeout(20, TimeUnit.SECONDS);
					return client;
				}
			});

			mLicenciasTable = mClient.getTable(Licencias.class);
			if (mClient == null) {return;}
			actualizarLicencias();
		} catch (Exception e) {

		}
	}

	/**
	 * Runs on the worker thread from runAsyncTask and blocks on each remote call through get(). It
	 * writes the shared fields fechaAcc, fechaCad, idMovil and version.
	 */
	private void actualizarLicencias() {
		runAsyncTask(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					final Licencias nuevaLic;
					SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd/MM/yyyy");
					Calendar cal = Calendar.getInstance();
					fechaAcc =dateFormat1.format(cal.getTime());
					nuevaLic = new Licencias();
					// The default expiry is the start date plus three months, and Calendar rolls
					// the year over, so month 11 plus 3 becomes month 2 of the next year. It is
					// used only when a new record is inserted.
					cal.setTime(dateFormat1.parse(fechaInicio));
					cal.add(Calendar.MONTH, 3);
					fechaCad = dateFormat1.format(cal.getTime());
					// The same "P"-prefixed id fills both the record id and the disco field, and
					// it is the key used by the query below.
					idMovil=Settings.Secure.getString(getBaseContext().getContentResolver(),Settings.Secure.ANDROID_ID);
					idMovil="P"+idMovil;
					nuevaLic.setId(idMovil);
					nuevaLic.setDisco(idMovil);
					nuevaLic.setProcesador("ANDROID");
					nuevaLic.setEstado(0);
					nuevaLic.setTipoLicencia(0);
					nuevaLic.setFechaInicio(fechaInicio);
					nuevaLic.setFechaCaducidad(fechaCad);
					nuevaLic.setNroAccesos(1);
					nuevaLic.setUltimoAcceso(fechaAcc);
					nuevaLic.setPais("-");
					nuevaLic.setTelefono("-");
					nuevaLic.setNombre("-");
					nuevaLic.setEmail("-");
					nuevaLic.setCiudad("-");
					nuevaLic.setPrograma(102);
					nuevaLic.setLicencia("-");
					nuevaLic.setLicencia_Temporal("-");
					version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					nuevaLic.setVersionP(version);
					nuevaLic.setMensaje("-");
					nuevaLic.setDireccion("-");
					nuevaLic.setNickFacebook("-");
					nuevaLic.setFechaAltaFacebook("-");
					nuevaLic.setCodigoPromocion("-");
					nuevaLic.setSitioDescarga("-");
					nuevaLic.setValidadoPor("-");
					nuevaLic.setReValida("-");
					nuevaLic.setFechaPromocion("-");
					nuevaLic.setFechaFinPromocion("-");
					nuevaLic.setTipoPromocion("-");
					nuevaLic.setEstadoPromocion("-");
					String comp = "-";
					// The query filters Id equal to idMovil, so comp ends up equal to idMovil when
					// at least one record matches and stays "-" otherwise.
					for (final Licencias item : refreshItemsFromMobileServiceTable()) {
						comp = item.getId();
					}
					if (comp.equals(idMovil)) {
						// Fetches the stored record and overwrites only the listed fields. Its
						// expiry date is taken from the server instead of the three-month default.
						Licencias newItem = mLicenciasTable.lookUp(nuevaLic.getId()).get();


						newItem.setNroAccesos(newItem.getNroAccesos() + 1);
						newItem.setPais(pais);
						newItem.setTelefono(telefono);
						newItem.setNombre(nomEmpresa);
						newItem.setEmail(email);
						newItem.setCiudad("-");
						newItem.setPrograma(102);
						newItem.setLicencia("-");
						newItem.setLicencia_Temporal("-");
						newItem.setUltimoAcceso(fechaAcc);
						newItem.setNickFacebook("-");
						newItem.setVersionP(version);
						fechaCad = newItem.getFechaCaducidad();

						mLicenciasTable.update(newItem).get();
						// Deleting first keeps a single FechaCaducidad row before the new value is
						// inserted.
						db.execSQL("Delete from RelacionesFijas where indice='FechaCaducidad'");
						db.execSQL("Insert Into RelacionesFijas (indice, DatoA) Values('FechaCaducidad',?)", new Object[]{fechaCad});
					} else {
						// Stores the expiry date returned by the server for the inserted record.
						Licencias insertada = mLicenciasTable.insert(nuevaLic).get();
						db.execSQL("Insert Into RelacionesFijas (indice, DatoA) Values('FechaCaducidad',?)", new Object[]{insertada.getFechaCaducidad()});
					}
					finish();
				}
				catch(Exception e) {
					// Any failure, whether network, parsing or database, goes to reconectar, which
					// runs this task again.
					reconectar();
				}

				return null;
			}
		});
	}
	/**
	 * Builds a fresh client and blocks until the offline store has been initialised, then starts
	 * actualizarLicencias again. An exception here stops the retry chain, because nothing is
	 * rethrown.
	 */
	private void reconectar() {
		try {
			mClient = new MobileServiceClient(
					"https://servicio-licencias.example",
					this);
			mClient.setAndroidHttpClientFactory(new OkHttpClientFactory() {
				@Override
				public OkHttpClient createOkHttpClient() {
					OkHttpClient client = new OkHttpClient();
					client.setReadTimeout(20, TimeUnit.SECONDS);

					client.setWriteTimeout(20, TimeUnit.SECONDS);
					return client;
				}
			});

			mLicenciasTable = mClient.getTable(Licencias.class);

			initLocalStore().get();
			if (mClient == null) {return;}
			actualizarLicencias();
		} catch (Exception e) {

		}
	}
	/**
	 * Blocks until the server returns every Licencias record whose Id equals idMovil, so it must
	 * run off the main thread.
	 */
	private List<Licencias> refreshItemsFromMobileServiceTable() throws ExecutionException, InterruptedException, MobileServiceException {
		return mLicenciasTable.where().field("Id").eq(idMovil).execute().get();
	}
	/**
	 * From SDK 11, tasks go to the thread-pool executor so they can run in parallel. Older
	 * versions use execute.
	 */
	private AsyncTask<Void, Void, Void> runAsyncTask(AsyncTask<Void, Void, Void> task) {
		if (Build.VERSION.SDK_INT >= 11) {
					return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
		} else {
			return task.execute((Void[])null);
		}
	}
	/**
	 * Returns at once if the sync context is already initialised. Otherwise it defines a Licencias
	 * table with a string id column in the local SQLite store "OfflineStore" and waits for
	 * initialisation. Errors are ignored.
	 */
	private AsyncTask<Void, Void, Void> initLocalStore() throws MobileServiceLocalStoreException, ExecutionException, InterruptedException {

		return runAsyncTask(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {

					MobileServiceSyncContext syncContext = mClient.getSyncContext();

					if (syncContext.isInitialized())
						return null;

					SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "OfflineStore", null, 1);

					Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
					tableDefinition.put("id", ColumnDataType.String);


					localStore.defineTable("Licencias", tableDefinition);

					SimpleSyncHandler handler = new SimpleSyncHandler();

					syncContext.initialize(localStore, handler).get();

				} catch (final Exception e) {

				}

				return null;
			}
		});
	}

	/**
	 * Inserts the record and blocks until the server returns the stored entity.
	 */
	public Licencias addItemInTable(Licencias item) throws ExecutionException, InterruptedException {
		Licencias entity = mLicenciasTable.insert(item).get();
		return entity;
	}

}
