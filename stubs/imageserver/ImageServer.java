/*
 * Stand-in for the app's image server, which can't be had here: a small HTTP server on this
 * machine. A request "/<width>/<path>" gets the file <root>/<path> (the width only chooses the
 * size on the real server); a file it doesn't have, or a path leaving the root, gets 404.
 */
package imageserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class ImageServer {

    /** The port that @string/image_server names. */
    public static final int PORT = 8765;

    private ImageServer() {
    }

    /** Starts serving the files below root on 127.0.0.1:port. */
    public static HttpServer start(int port, final File root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            int slash = path.indexOf('/', 1);
            File file = slash < 0 ? null : new File(root, path.substring(slash + 1));
            boolean found = file != null && file.isFile()
                    && file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", found ? "image/png" : "text/plain");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** Runs the server on PORT with stubs/images, or the folder given, until stopped. */
    public static void main(String[] args) throws IOException {
        start(PORT, new File(args.length > 0 ? args[0] : "stubs/images"));
    }
}
