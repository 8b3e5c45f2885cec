/*
 * STAND-IN (not part of the app): the two web services the app calls over HTTP, for tests and local runs.
 *
 *  - Report service  http://www.informes-tpv.example/informes_php/peluqueria.php?...   (POST, PantallaPrincipal.InformeWeb)
 *    records the usage report it receives.
 *  - Ticket service  http://www.tickets.example/tickets_php/ticket_android.php?...    (GET, EnviaTicket / CajaActivity)
 *    writes the e-mail that service would send: to `destinatario`, with the ticket's lines, totals and tax breakdown
 *    decoded from the request's parameters. Nothing is really mailed: the e-mail is kept (and printed when run alone).
 *
 * stubs/hosts maps both names to 127.0.0.1 for the JVM (-Djdk.net.hosts.file), so this listens on 127.0.0.1:80.
 * Every request is recorded with its path and its query and form-body parameters decoded.
 *
 * In tests:   ServiciosWeb s = ServiciosWeb.iniciar(); ... s.esperarPeticiones(1, 5000); s.getCorreos() ...; s.parar();
 * Alone:      java stubs/servers/servidores/ServiciosWeb.java        (as root, for port 80)
 */
package servidores;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiciosWeb {

	public static final String RUTA_INFORMES = "/informes_php/peluqueria.php";
	public static final String RUTA_TICKETS = "/tickets_php/ticket_android.php";

	/** One request as it arrived. */
	public static class Peticion {
		public final String metodo;
		public final String host;
		public final String ruta;
		/** Query and form-body parameters, decoded, in the order they came. */
		public final Map<String, String> parametros;

		Peticion(String metodo, String host, String ruta, Map<String, String> parametros) {
			this.metodo = metodo;
			this.host = host;
			this.ruta = ruta;
			this.parametros = Collections.unmodifiableMap(parametros);
		}

		public String get(String nombre) {
			return parametros.get(nombre);
		}

		@Override
		public String toString() {
			return metodo + " " + host + ruta + " " + parametros;
		}
	}

	/** The e-mail the ticket service would send. */
	public static class Correo {
		public final String para;
		public final String asunto;
		public final String cuerpo;

		Correo(String para, String asunto, String cuerpo) {
			this.para = para;
			this.asunto = asunto;
			this.cuerpo = cuerpo;
		}

		@Override
		public String toString() {
			return "To: " + para + "\nSubject: " + asunto + "\n\n" + cuerpo;
		}
	}

	private final HttpServer servidor;
	private final List<Peticion> peticiones = new CopyOnWriteArrayList<>();
	private final List<Map<String, String>> informes = new CopyOnWriteArrayList<>();
	private final List<Correo> correos = new CopyOnWriteArrayList<>();
	private volatile PrintStream eco;

	private ServiciosWeb(HttpServer servidor) {
		this.servidor = servidor;
		servidor.createContext("/", this::atender);
	}

	/** Starts on 127.0.0.1:80. If another process holds the port, waits for it up to a minute. */
	public static ServiciosWeb iniciar() throws IOException {
		return iniciar(80);
	}

	public static ServiciosWeb iniciar(int puerto) throws IOException {
		InetSocketAddress direccion = new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto);
		long limite = System.currentTimeMillis() + 60_000;
		while (true) {
			try {
				ServiciosWeb s = new ServiciosWeb(HttpServer.create(direccion, 0));
				s.servidor.start();
				return s;
			} catch (BindException e) {
				if (System.currentTimeMillis() > limite) throw e;
				try {
					Thread.sleep(200);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					throw e;
				}
			}
		}
	}

	public void parar() {
		servidor.stop(0);
	}

	public List<Peticion> getPeticiones() {
		return new ArrayList<>(peticiones);
	}

	/** Parameters of each usage report received. */
	public List<Map<String, String>> getInformes() {
		return new ArrayList<>(informes);
	}

	public List<Correo> getCorreos() {
		return new ArrayList<>(correos);
	}

	/** Waits until at least n requests have been received (the app sends them from background threads). */
	public boolean esperarPeticiones(int n, long milisegundos) throws InterruptedException {
		long limite = System.currentTimeMillis() + milisegundos;
		while (peticiones.size() < n) {
			if (System.currentTimeMillis() > limite) return false;
			Thread.sleep(20);
		}
		return true;
	}

	private void atender(HttpExchange ex) throws IOException {
		try {
			String metodo = ex.getRequestMethod();
			String ruta = ex.getRequestURI().getPath();
			Map<String, String> parametros = new LinkedHashMap<>();
			decodificar(ex.getRequestURI().getRawQuery(), parametros);
			byte[] cuerpo = leer(ex.getRequestBody());
			String tipo = ex.getRequestHeaders().getFirst("Content-Type");
			if (cuerpo.length > 0 && tipo != null && tipo.startsWith("application/x-www-form-urlencoded"))
				decodificar(new String(cuerpo, StandardCharsets.UTF_8), parametros);

			String host = ex.getRequestHeaders().getFirst("Host");
			int estado;
			String respuesta;
			if (RUTA_INFORMES.equals(ruta)) {
				if (!"POST".equals(metodo)) {
					estado = 405; respuesta = "Metodo no permitido";
				} else if (vacio(parametros.get("disco_padre1")) || vacio(parametros.get("programa1"))) {
					estado = 400; respuesta = "Faltan datos del informe";
				} else {
					informes.add(Collections.unmodifiableMap(new LinkedHashMap<>(parametros)));
					estado = 200; respuesta = "OK";
				}
			} else if (RUTA_TICKETS.equals(ruta)) {
				String para = parametros.get("destinatario");
				if (!"GET".equals(metodo)) {
					estado = 405; respuesta = "Metodo no permitido";
				} else if (vacio(para) || para.indexOf('@') <= 0 || vacio(parametros.get("productos"))) {
					estado = 400; respuesta = "Faltan el destinatario o los productos";
				} else {
					Correo correo = escribirCorreo(parametros);
					correos.add(correo);
					PrintStream e = eco;
					if (e != null) e.println("---- e-mail ----\n" + correo + "\n----------------");
					estado = 200; respuesta = "OK";
				}
			} else {
				estado = 404; respuesta = "No encontrado";
			}

			Peticion p = new Peticion(metodo, host, ruta, parametros);
			peticiones.add(p);
			PrintStream e = eco;
			if (e != null) e.println(estado + " <- " + p);
			byte[] salida = respuesta.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			ex.sendResponseHeaders(estado, salida.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(salida);
			}
		} finally {
			ex.close();
		}
	}

	/** The ticket e-mail, from EnviaTicket's parameters: productos is "cantidad#nombre#total|..." and
	 *  tablaDesgloses an HTML table with one tax line per cell. */
	private static Correo escribirCorreo(Map<String, String> p) {
		String empresa = valor(p, "nomempresa");
		String numeracion = valor(p, "texto_num_ticket");
		String asunto = numeracion + " " + valor(p, "num_ticket") + (empresa.isEmpty() ? "" : " - " + empresa);

		StringBuilder c = new StringBuilder();
		c.append(empresa).append('\n');
		linea(c, "", valor(p, "direccion"));
		linea(c, "", valor(p, "poblacion"));
		linea(c, "CIF: ", valor(p, "cif"));
		linea(c, "TLF: ", valor(p, "telefono"));
		c.append('\n');
		c.append(numeracion).append(": ").append(valor(p, "num_ticket")).append('\n');
		c.append("Fecha: ").append(valor(p, "fecha")).append('\n');
		c.append("Atendido por: ").append(valor(p, "empleado")).append('\n');
		c.append('\n');
		c.append("Cantidad\tDescripcion\tTotal\n");
		for (String item : valor(p, "productos").split("\\|")) {
			if (item.isEmpty()) continue;
			int a = item.indexOf('#');
			int b = item.lastIndexOf('#');
			if (a < 0 || b == a) {
				c.append(item).append('\n');
				continue;
			}
			c.append(item, 0, a).append('\t').append(item, a + 1, b).append('\t').append(item.substring(b + 1)).append('\n');
		}
		c.append('\n');
		c.append("Total: ").append(valor(p, "total")).append('\n');
		Matcher m = Pattern.compile("<td>(.*?)</td>", Pattern.DOTALL).matcher(valor(p, "tablaDesgloses"));
		while (m.find())
			c.append(m.group(1).trim()).append('\n');
		c.append('\n');
		c.append("Forma de pago: ").append(valor(p, "formapago")).append('\n');
		c.append("Entrega: ").append(valor(p, "entrega")).append('\n');
		c.append("Cambio: ").append(valor(p, "cambio")).append('\n');
		return new Correo(p.get("destinatario"), asunto, c.toString());
	}

	private static void linea(StringBuilder c, String etiqueta, String valor) {
		if (!valor.isEmpty()) c.append(etiqueta).append(valor).append('\n');
	}

	private static String valor(Map<String, String> p, String nombre) {
		String v = p.get(nombre);
		return v == null ? "" : v;
	}

	private static boolean vacio(String s) {
		return s == null || s.isEmpty();
	}

	private static void decodificar(String crudo, Map<String, String> destino) {
		if (crudo == null || crudo.isEmpty()) return;
		for (String par : crudo.split("&")) {
			if (par.isEmpty()) continue;
			int i = par.indexOf('=');
			String nombre = i < 0 ? par : par.substring(0, i);
			String valor = i < 0 ? "" : par.substring(i + 1);
			destino.put(URLDecoder.decode(nombre, StandardCharsets.UTF_8), URLDecoder.decode(valor, StandardCharsets.UTF_8));
		}
	}

	private static byte[] leer(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		in.transferTo(b);
		return b.toByteArray();
	}

	/** Runs alone: starts both services on 127.0.0.1:80 (or the port given) and prints each request and e-mail. */
	public static void main(String[] args) throws Exception {
		int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		ServiciosWeb s = iniciar(puerto);
		s.eco = System.out;
		System.out.println("Report and ticket service stand-in listening on 127.0.0.1:" + puerto
				+ " (" + RUTA_INFORMES + ", " + RUTA_TICKETS + "). Ctrl-C stops it.");
		Runtime.getRuntime().addShutdownHook(new Thread(s::parar));
		Thread.currentThread().join();
	}
}
