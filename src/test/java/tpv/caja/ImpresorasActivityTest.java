package tpv.caja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbManager;

import BD.BaseDatos;
import servidores.ImpresoraWifi;

/** Printers, from Options' printer button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { EsperaReal.class, ImpresorasActivityTest.UsbAbierto.class })
public class ImpresorasActivityTest {

	// Spinner positions, in ImpresorasActivity's lists
	static final int EPSON = 0, BIXOLON = 1, RONGTA = 3, OTRO = 4;
	static final int WIFI = 0, BLUETOOTH = 1, USB = 2;
	static final int MM80 = 0, MM58 = 1;

	/** Robolectric's USB manager, keeping the connection the app opens so its output can be read. */
	@Implements(UsbManager.class)
	public static class UsbAbierto extends ShadowUsbManager {
		static UsbDeviceConnection ultima;

		@Implementation
		protected UsbDeviceConnection openDevice(UsbDevice dispositivo) {
			return ultima = super.openDevice(dispositivo);
		}
	}

	private ImpresorasActivity abrir() {
		Activity opciones = Robolectric.buildActivity(configuracion.Opciones.class).setup().get();
		opciones.findViewById(R.id.btnImpresoras).performClick();
		return Robolectric.buildActivity(ImpresorasActivity.class, shadowOf(opciones).getNextStartedActivity()).setup().get();
	}

	private static EditText campo(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	private static void elegir(Activity a, int id, int posicion) {
		((Spinner) a.findViewById(id)).setSelection(posicion);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String elegido(Activity a, int id) {
		return (String) ((Spinner) a.findViewById(id)).getSelectedItem();
	}

	private ImpresorasActivity rellenar(String nombre, int modelo, int conexion, int ancho, String ip) {
		ImpresorasActivity a = abrir();
		a.findViewById(R.id.btnNuevo).performClick();
		campo(a, R.id.txtNombre).setText(nombre);
		elegir(a, R.id.cmbModelo, modelo);
		elegir(a, R.id.cmbConexion, conexion);
		elegir(a, R.id.cmbAncho, ancho);
		campo(a, R.id.txtIp).setText(ip);
		return a;
	}

	private String filas() {
		SQLiteDatabase db = BaseDatos.CreaConexionBD(Robolectric.buildActivity(Activity.class).get());
		Cursor c = db.rawQuery("select nombre,modelo,modoconexion,ancho,ip,ticket from impresoras order by codigo", null);
		StringBuilder filas = new StringBuilder();
		while (c.moveToNext())
			filas.append(c.getString(0)).append('|').append(c.getString(1)).append('|').append(c.getString(2)).append('|')
					.append(c.getString(3)).append('|').append(c.getString(4)).append('|').append(c.getInt(5)).append(';');
		c.close();
		return filas.toString();
	}

	@Test
	public void unaImpresoraSeGuardaSeMuestraSeModificaYSeBorra() {
		ImpresorasActivity a = rellenar("Mostrador", RONGTA, WIFI, MM58, "127.0.0.1");
		a.findViewById(R.id.btnGrabarSalir).performClick();
		assertTrue(a.isFinishing());
		assertEquals("Mostrador|Rongta|Wifi|58 mm|127.0.0.1|1;", filas());

		a = abrir();
		assertEquals("Mostrador", campo(a, R.id.txtNombre).getText().toString());
		assertEquals("127.0.0.1", campo(a, R.id.txtIp).getText().toString());
		assertEquals("1D,56,42,00", campo(a, R.id.txtCorte).getText().toString());
		assertEquals("Rongta", elegido(a, R.id.cmbModelo));
		assertEquals("Wifi", elegido(a, R.id.cmbConexion));
		assertEquals("58 mm", elegido(a, R.id.cmbAncho));
		assertEquals(View.GONE, a.findViewById(R.id.btnBuscar).getVisibility());

		campo(a, R.id.txtNombre).setText("Barra");
		elegir(a, R.id.cmbConexion, BLUETOOTH);
		campo(a, R.id.txtIp).setText("00:19:01:02:03:04");
		a.findViewById(R.id.btnGrabarSalir).performClick();
		assertEquals("Barra|Rongta|Bluetooth|58 mm|00:19:01:02:03:04|1;", filas());

		a = abrir();
		a.findViewById(R.id.btnBorrar).performClick();
		assertTrue(a.isFinishing());
		assertEquals("", filas());
		assertEquals("", campo(abrir(), R.id.txtNombre).getText().toString());
	}

	@Test
	public void sinNombreNoSeGuardaYNuevoAnadeOtraQuePasaASerLaDeTickets() {
		ImpresorasActivity a = rellenar("", OTRO, USB, MM80, "/dev/bus/usb/001/002");
		a.findViewById(R.id.btnGrabarSalir).performClick();
		assertEquals("El campo nombre es obligatorio", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals("", filas());

		campo(a, R.id.txtNombre).setText("Caja");
		a.findViewById(R.id.btnGrabarSalir).performClick();
		a = rellenar("Cocina", EPSON, WIFI, MM80, "127.0.0.1");
		a.findViewById(R.id.btnGrabarSalir).performClick();
		// an Epson on Wi-Fi is saved as its target; only the printer saved last is the ticket one
		assertEquals("Caja|Otro Modelo|Usb|80 mm|/dev/bus/usb/001/002|0;Cocina|Epson|Wifi|80 mm|TCP:127.0.0.1|1;", filas());
		assertEquals("Cocina", campo(abrir(), R.id.txtNombre).getText().toString());
	}

	// --- devices ---

	private BluetoothSocket bixolonEmparejada() throws Exception {
		BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adaptador).setEnabled(true);
		BluetoothDevice bixolon = ShadowBluetoothDevice.newInstance("00:19:01:02:03:04");
		shadowOf(bixolon).setName("SPP-R200");
		shadowOf(adaptador).setBondedDevices(Collections.singleton(bixolon));
		// Robolectric gives every device the same socket
		return bixolon.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
	}

	private UsbDevice impresoraUsb() {
		UsbInterface interfaz = new UsbInterface(0, 0, "impresora", UsbConstants.USB_CLASS_PRINTER, 1, 2);
		interfaz.setEndpoints(new Parcelable[] { new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
				new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0) });
		UsbConfiguration configuracion = new UsbConfiguration(1, "impresora", 0, 0);
		configuracion.setInterfaces(new Parcelable[] { interfaz });
		UsbDevice dispositivo = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0fe6, 0x811e, 0, 0, 0, "Rongta", "RP80",
				"1.0", new UsbConfiguration[] { configuracion }, "1", false, false, false, false, false)
				.build(new IUsbSerialReader.Default());
		UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		shadowOf(usb).addOrUpdateUsbDevice(dispositivo, true);
		return dispositivo;
	}

	/** Buscar, then the first device of the picker it opens; what comes back lands in txtIp. */
	private String buscar(ImpresorasActivity a, Class<?> picker) {
		a.findViewById(R.id.btnBuscar).performClick();
		Intent pedido = shadowOf(a).getNextStartedActivity();
		assertEquals(picker.getName(), pedido.getComponent().getClassName());
		Activity b = Robolectric.buildActivity(picker.asSubclass(Activity.class), pedido).setup().get();
		shadowOf((ListView) b.findViewById(R.id.lista)).performItemClick(0);
		assertTrue(b.isFinishing());
		shadowOf(a).receiveResult(pedido, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
		return campo(a, R.id.txtIp).getText().toString();
	}

	@Test
	public void losBuscadoresDevuelvenElDispositivoElegido() throws Exception {
		bixolonEmparejada();
		impresoraUsb();
		assertEquals("00:19:01:02:03:04", buscar(rellenar("Bt", BIXOLON, BLUETOOTH, MM80, ""), BuscarBlueToothActivity.class));
		assertEquals("/dev/bus/usb/001/002", buscar(rellenar("Usb", OTRO, USB, MM80, ""), BuscarUsbGenerica.class));
		assertEquals("USB:/dev/bus/usb/001/002", buscar(rellenar("Epson", EPSON, USB, MM80, ""), DiscoveryActivity.class));
	}

	private static String leer(InputStream salida) throws Exception {
		byte[] datos = new byte[salida.available()];
		salida.read(datos);
		return new String(datos, StandardCharsets.ISO_8859_1);
	}

	@Test
	public void probarImprimeLaPaginaDePruebaPorBluetoothWifiYUsb() throws Exception {
		BluetoothSocket socket = bixolonEmparejada();
		ImpresorasActivity a = rellenar("Bixolon", BIXOLON, BLUETOOTH, MM80, "");
		a.findViewById(R.id.btnProbar).performClick();
		String impreso = leer(shadowOf(socket).getOutputStreamSink());
		assertTrue(impreso, impreso.contains("Pagina de prueba\nBixolon\n"));

		// an Epson saved on Wi-Fi keeps "TCP:" in its address, and Probar adds it again
		rellenar("Epson", EPSON, WIFI, MM80, "127.0.0.1").findViewById(R.id.btnGrabarSalir).performClick();
		try (ImpresoraWifi impresora = new ImpresoraWifi()) {
			abrir().findViewById(R.id.btnProbar).performClick();
			impreso = new String(impresora.recibido(5000), StandardCharsets.ISO_8859_1);
		}
		assertTrue(impreso, impreso.startsWith("\u001b@Pagina de prueba\nEpson 127.0.0.1\n"));
		assertTrue(impreso, impreso.endsWith("\u001dVB\u0000"));

		impresoraUsb();
		a = rellenar("Usb", OTRO, USB, MM80, "/dev/bus/usb/001/002");
		a.findViewById(R.id.btnProbar).performClick();
		impreso = leer(shadowOf(UsbAbierto.ultima).getOutgoingDataStream());
		assertTrue(impreso, impreso.startsWith("\u001b@Pagina de prueba\nUSB\n"));
		assertTrue(impreso, impreso.endsWith("\u001dVB\u0000"));
	}

	@Test
	public void unaImpresoraQueNoRespondeSeAvisa() throws Exception {
		rellenar("Rongta", RONGTA, WIFI, MM80, "127.0.0.1").findViewById(R.id.btnProbar).performClick();
		assertEquals("No se pudo imprimir: la impresora no responde", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		rellenar("Bixolon", BIXOLON, BLUETOOTH, MM80, "").findViewById(R.id.btnProbar).performClick();
		assertEquals("No se pudo imprimir: la impresora no responde", ShadowToast.getTextOfLatestToast());

		// paired, but its connect outlasts the wait: warned, and the pending connect is closed
		ShadowToast.reset();
		BluetoothSocket socket = bixolonEmparejada();
		shadowOf(socket).blockConnect();
		rellenar("Bixolon", BIXOLON, BLUETOOTH, MM80, "").findViewById(R.id.btnProbar).performClick();
		assertEquals("No se pudo imprimir: la impresora no responde", ShadowToast.getTextOfLatestToast());
		assertFalse(socket.isConnected());
	}

	@Test
	public void lasBasesDeDatosAnterioresGananLaTablaDeImpresoras() {
		for (int version = 1; version <= 2; version++) {
			SQLiteDatabase db = BaseDatos.CreaConexionBD(Robolectric.buildActivity(Activity.class).get());
			db.execSQL("drop table impresoras");
			if (version == 1)
				for (String columna : new String[] { "clientes drop column cif", "Opciones drop column FormatoTicket",
						"Opciones drop column moneda", "Opciones drop column num_decimales",
						"Opciones drop column Texto_Numeracion_Ticket", "Opciones drop column nombre_impuesto" })
					db.execSQL("alter table " + columna);
			db.setVersion(version);
			db.close();

			rellenar("Caja " + version, RONGTA, WIFI, MM80, "127.0.0.1").findViewById(R.id.btnGrabarSalir).performClick();
			assertEquals("Caja " + version + "|Rongta|Wifi|80 mm|127.0.0.1|1;", filas());
		}
		SQLiteDatabase db = BaseDatos.CreaConexionBD(Robolectric.buildActivity(Activity.class).get());
		assertEquals(2, db.rawQuery("select clientes.cif, num_decimales from clientes, Opciones", null).getColumnCount());
	}
}
