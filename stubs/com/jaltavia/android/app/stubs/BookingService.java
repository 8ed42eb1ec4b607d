// Stand-in for the booking service (see README): an HTTP server on a free loopback port, in the
// same JVM, that keeps clients, vehicles and bookings in memory and answers the app's requests
// under /webservice/ by the service's rules. start() points the "webservice.host" setting at it.
package com.jaltavia.android.app.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingService implements HttpHandler {

	private static final double LAVADO_EXTERIOR = 10.00;
	private static final double LAVADO_COMPLETO = 20.00;
	private static final double SERVICIO_VALET = 15.00;

	private static String origin;

	private final Map<String, Client> clients = new LinkedHashMap<String, Client>();
	private int lastVehicle;
	private int lastBooking;

	private static class Client {
		int id;
		String email, clave, nombre, apellidos;
		final List<JSONObject> vehiculos = new ArrayList<JSONObject>();
		final List<JSONObject> reservas = new ArrayList<JSONObject>();
	}

	/** Starts the stand-in once and sets "webservice.host" to its origin on every call. */
	public static synchronized String start() throws IOException {
		if (origin == null) {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/webservice/", new BookingService());
			server.start();
			origin = "http://127.0.0.1:" + server.getAddress().getPort();
		}
		System.setProperty("webservice.host", origin);
		return origin;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		JSONObject answer;
		try {
			Map<String, String> form = form(exchange.getRequestBody());
			String path = exchange.getRequestURI().getPath().substring("/webservice/".length());
			answer = answer(path, form, clients.get(value(form, "usuario")));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] body = (answer == null ? "" : new JSONArray().put(answer).toString()).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject answer(String path, Map<String, String> form, Client client) throws JSONException {
		if (path.equals("get_cliente.php")) {
			String password = value(form, "password");
			if (client == null || !(client.clave.equals(password) || md5(client.clave).equals(password))) {
				return refused();
			}
			JSONObject cliente = new JSONObject().put("idCliente", client.id).put("email", client.email)
					.put("clave", client.clave).put("nombre", client.nombre).put("apellidos", client.apellidos);
			return accepted().put("cliente", cliente).put("vehiculo", new JSONArray(client.vehiculos));
		}
		if (path.equals("precio/") || path.equals("get_precio.php")) {
			boolean plain = path.equals("precio/");
			Double parking = parking(form, "delegacion", "f_llegada", "h_llegada", "f_salida", "h_salida");
			if (parking == null || (!plain && client == null)) {
				return plain ? new JSONObject().put("error", true) : refused();
			}
			JSONObject lavados = new JSONObject().put("lavado_exterior", LAVADO_EXTERIOR).put("lavado_completo", LAVADO_COMPLETO);
			if (!plain) {
				lavados.put("servicio_valet", "2".equals(form.get("delegacion")) ? SERVICIO_VALET : 0);
			}
			JSONArray precios = new JSONArray().put(new JSONObject().put("precio", parking));
			return (plain ? new JSONObject().put("error", false) : accepted()).put("precios", precios).put("lavados", lavados);
		}
		if (path.equals("registro.php")) {
			return registro(form);
		}
		if (path.equals("get_reserva.php")) {
			boolean ownVehicle = false;
			for (int x = 0; client != null && x < client.vehiculos.size(); x++) {
				ownVehicle |= client.vehiculos.get(x).getString("idVehiculo").equals(form.get("id_vehiculo"));
			}
			if (!ownVehicle || parking(form, "id_delegacion", "fecha_llegada", "hora_llegada", "fecha_salida", "hora_salida") == null) {
				return new JSONObject().put("error", true);
			}
			JSONObject reserva = new JSONObject();
			for (Map.Entry<String, String> entry : form.entrySet()) {
				if (!entry.getKey().equals("usuario") && !entry.getKey().equals("password")) {
					reserva.put(entry.getKey(), entry.getValue());
				}
			}
			addReserva(client, reserva);
			return new JSONObject().put("error", false);
		}
		if (path.equals("get_reservas.php")) {
			return client == null ? refused() : accepted().put("reservas", new JSONArray(client.reservas));
		}
		if (path.equals("set_vehiculo.php")) {
			String matricula = value(form, "matricula").trim();
			boolean known = false;
			for (int x = 0; client != null && x < client.vehiculos.size(); x++) {
				known |= client.vehiculos.get(x).getString("matricula").equalsIgnoreCase(matricula);
			}
			if (client == null || matricula.isEmpty() || known) {
				return refused();
			}
			return accepted().put("vehiculo", addVehiculo(client, form, matricula));
		}
		return null;
	}

	private JSONObject registro(Map<String, String> form) throws JSONException {
		String email = value(form, "email").trim();
		if (clients.containsKey(email)) {
			return new JSONObject().put("error", true).put("message", "exist");
		}
		String matricula = value(form, "matricula").trim();
		if (email.isEmpty() || value(form, "nombre").trim().isEmpty() || matricula.isEmpty()
				|| parking(form, "idDelegacion", "fechaLlegada", "horaLlegada", "fechaSalida", "horaSalida") == null) {
			return new JSONObject().put("error", true).put("message", "invalid");
		}
		Client client = new Client();
		client.id = clients.size() + 1;
		client.email = email;
		client.clave = value(form, "password");
		client.nombre = value(form, "nombre");
		client.apellidos = value(form, "apellidos");
		clients.put(email, client);

		JSONObject vehiculo = addVehiculo(client, form, matricula);
		JSONObject reserva = new JSONObject().put("id_vehiculo", vehiculo.getString("idVehiculo"))
				.put("servicio", "P").put("num_vuelo_regreso", "");
		String[][] keys = {{"idDelegacion", "id_delegacion"}, {"fechaReserva", "fecha_reserva"},
				{"fechaLlegada", "fecha_llegada"}, {"horaLlegada", "hora_llegada"}, {"fechaSalida", "fecha_salida"},
				{"horaSalida", "hora_salida"}, {"notificacionSms", "notificacion_sms"}, {"tipoLavado", "tipo_lavado"},
				{"precioLavado", "precio_lavado"}, {"precioParking", "precio_parking"}, {"precio", "precio"},
				{"pasajeros", "num_pasajeros"}};
		for (String[] key : keys) {
			reserva.put(key[1], value(form, key[0]));
		}
		addReserva(client, reserva);
		return new JSONObject().put("error", false).put("idCliente", String.valueOf(client.id));
	}

	private JSONObject addVehiculo(Client client, Map<String, String> form, String matricula) throws JSONException {
		JSONObject vehiculo = new JSONObject().put("idCliente", String.valueOf(client.id))
				.put("idVehiculo", String.valueOf(++lastVehicle))
				.put("marcaModeloColor", value(form, "marca") + " " + value(form, "modelo") + " " + value(form, "color"))
				.put("matricula", matricula);
		client.vehiculos.add(vehiculo);
		return vehiculo;
	}

	private void addReserva(Client client, JSONObject reserva) throws JSONException {
		client.reservas.add(reserva.put("id_reserva", ++lastBooking).put("id_cliente", client.id));
	}

	/**
	 * The parking price: 6.00 a day at office 2, 7.00 at office 3, for the calendar days from
	 * arrival to departure (at least 1). Null for another office or a departure not after the arrival.
	 */
	private static Double parking(Map<String, String> form, String office, String fLlegada, String hLlegada,
			String fSalida, String hSalida) {
		double perDay;
		if ("2".equals(form.get(office))) {
			perDay = 6.00;
		} else if ("3".equals(form.get(office))) {
			perDay = 7.00;
		} else {
			return null;
		}
		try {
			LocalDate llegada = LocalDate.parse(value(form, fLlegada));
			LocalDate salida = LocalDate.parse(value(form, fSalida));
			if (!LocalDateTime.of(salida, LocalTime.parse(value(form, hSalida)))
					.isAfter(LocalDateTime.of(llegada, LocalTime.parse(value(form, hLlegada))))) {
				return null;
			}
			return perDay * Math.max(1, ChronoUnit.DAYS.between(llegada, salida));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static JSONObject accepted() throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("Error", false));
	}

	private static JSONObject refused() throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("Error", true));
	}

	private static String value(Map<String, String> form, String key) {
		String value = form.get(key);
		return value == null ? "" : value;
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int read; (read = in.read(buffer)) != -1; ) {
			body.write(buffer, 0, read);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
