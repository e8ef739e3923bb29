/*
 * Stand-in for the app's content server (AppParams.SERVER_ADDRESS), which can't be had.
 * It listens on 127.0.0.1 and serves, per language code, the categories, the landmarks
 * and the observation point from the JSON files in data/ beside it (English where it has
 * no data for the language asked), and keeps each registration POSTed to login/.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContentServer {

	private static final String FALLBACK_LANGUAGE = "en";

	private final HttpServer server;
	private final List<String> registrations = new CopyOnWriteArrayList<String>();

	public ContentServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The address the app is pointed at, as AppParams.SERVER_ADDRESS */
	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The JSON bodies POSTed to login/, in the order received */
	public List<String> registrations() {
		return registrations;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
		if (exchange.getRequestMethod().equals("POST") && path.equals("login")) {
			registrations.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			respond(exchange, 201, "{\"status\": \"registered\"}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		// categories/<lang>, observation/<lang>, observation/data/<lang>
		InputStream data = getClass().getResourceAsStream("data/" + path + ".json");
		if (data == null && path.contains("/"))
			data = getClass().getResourceAsStream("data/" + path.substring(0, path.lastIndexOf('/') + 1) + FALLBACK_LANGUAGE + ".json");
		if (data == null) {
			respond(exchange, 404, new byte[0]);
			return;
		}
		respond(exchange, 200, data.readAllBytes());
		data.close();
	}

	private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
