package vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the vendor's server on a loopback port: records requests,
 * stores POSTed bodies and serves them at the URL it answers with.
 */
public class VendorServer implements HttpHandler {

	public final List<String> requests = new CopyOnWriteArrayList<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final HttpServer server;

	public VendorServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(
				InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url(String path) {
		return "http://" + server.getAddress().getHostString() + ":"
				+ server.getAddress().getPort() + path;
	}

	public String store(byte[] body) {
		String path = "/files/" + (files.size() + 1);
		files.put(path, body);
		return url(path);
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		requests.add(exchange.getRequestMethod() + " "
				+ exchange.getRequestURI());
		String path = exchange.getRequestURI().getPath();
		byte[] answer = "POST".equals(exchange.getRequestMethod()) ? store(
				exchange.getRequestBody().readAllBytes()).getBytes("UTF-8")
				: path.startsWith("/files/") ? files.get(path) : "ok".getBytes();
		if (answer == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
		}
		exchange.close();
	}
}
