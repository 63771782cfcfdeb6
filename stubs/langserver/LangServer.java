// Stand-in for the app's language server (http://langserver.example/lang/<code>_<version>.gz, reached as an HTTP proxy
// through -Dhttp.proxyHost/-Dhttp.proxyPort): answers GET and POST of /lang/<code>_<version>.gz with the gzip of
// <code>.patch (its '#' lines left out), read from the file stubs/langserver/<code>.patch under the working directory
// (the project dir under Maven); 404 for anything else.
package langserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class LangServer {
	private static final Pattern PATH = Pattern.compile("/lang/([a-z]{2})_\\d+\\.gz");
	private static HttpServer server;

	/** Starts the server on 127.0.0.1 (port 0 = any free port) and returns its port. */
	public static synchronized int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", LangServer::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The gzipped patch for a request path (the path of an absolute URI too), or null. */
	static byte[] archive(String path) throws IOException {
		Matcher matcher = PATH.matcher(path == null ? "" : path);
		if (!matcher.matches())
			return null;
		File file = new File("stubs/langserver", matcher.group(1) + ".patch");
		if (!file.isFile())
			return null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
				GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.startsWith("#"))
					gzip.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			}
		}
		return bytes.toByteArray();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		byte[] body = archive(exchange.getRequestURI().getPath());
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", "application/gzip");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}
}
