// Stand-in for the app's update server (the web server that holds the version file and the new
// .apk that UpdateManager fetches). It serves the files of one directory over HTTP on 127.0.0.1:
// GET /<name> answers that file's bytes, 404 when the directory has no such file.
// Start: java -cp target/classes update.UpdateServer [port, default 8090] [dir, default stubs/update]
package update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {

	private final HttpServer server;

	/** port 0 takes a free port; see getPort(). */
	public UpdateServer(int port, final File dir) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				File f = new File(dir, new File(ex.getRequestURI().getPath()).getName());
				if (!f.isFile()) {
					ex.sendResponseHeaders(404, -1);
				} else {
					ex.sendResponseHeaders(200, f.length());
					OutputStream os = ex.getResponseBody();
					Files.copy(f.toPath(), os);
					os.close();
				}
				ex.close();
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

	public static void main(String[] args) throws IOException {
		UpdateServer s = new UpdateServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
				new File(args.length > 1 ? args[1] : "stubs/update"));
		System.out.println("update server on http://127.0.0.1:" + s.getPort() + "/version.properties");
	}
}
