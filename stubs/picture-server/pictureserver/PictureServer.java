// Stand-in for the app's picture server, on the JDK's own HTTP server: answers
// GET /girls/service/list and /girls/service/picture/<path> from the files of a folder (files/
// beside this one by default), 404 for what the folder lacks, whatever host the request names.
// The app reaches it through the JVM's proxy settings (http.proxyHost, http.proxyPort).
package pictureserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PictureServer {

	public static final File FILES = new File("stubs/picture-server/files");
	private static final String SERVICE = "/girls/service/";
	private final HttpServer server;

	/** Starts serving folder on a free loopback port. */
	public PictureServer(final File folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(SERVICE, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(folder, exchange.getRequestURI().getPath().substring(SERVICE.length()));
				boolean inside = file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
				if (exchange.getRequestMethod().equals("GET") && inside && file.isFile()) {
					byte[] body = Files.readAllBytes(file.toPath());
					exchange.sendResponseHeaders(200, body.length);
					OutputStream os = exchange.getResponseBody();
					os.write(body);
					os.close();
				} else {
					exchange.sendResponseHeaders(404, -1);
				}
				exchange.close();
			}
		});
		server.start();
	}

	/** Points the JVM's HTTP proxy at this server, so the app's fixed addresses reach it. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}
}
