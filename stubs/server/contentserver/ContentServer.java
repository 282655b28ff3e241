// Stand-in for the app's content server: a small static server on loopback. The app reaches it
// through the JVM's http proxy setting, so each request names the whole URL; the answer is the
// file stubs/content/<host>/<path>, or 404 where there is none.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class ContentServer {

	private final HttpServer server;

	/** Serves the folder on a free loopback port. */
	public ContentServer(final File root) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				URI uri = exchange.getRequestURI();
				String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
				File file = new File(new File(root, host), uri.getPath()).getCanonicalFile();
				boolean found = file.isFile() && file.getPath().startsWith(root.getCanonicalPath() + File.separator);
				byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
				exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

}
