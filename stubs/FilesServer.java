/*
 * Stand-in for the files server (https://files.example), which can't be had here. It serves the
 * files under a folder (stubs/files by default) at their paths, e.g. /s/stores/lojas_jumbo.csv,
 * as the app asks for them; the query string is ignored.
 * Run: java stubs/FilesServer.java [port, default 8081] [folder, default stubs/files]
 * and start the app with -Dedrive.files.url=http://127.0.0.1:8081
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FilesServer {

    private final HttpServer server;

    public FilesServer(int port, final Path folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/files").toAbsolutePath().normalize();
        new FilesServer(port, folder);
        System.out.println("Serving " + folder + " on http://127.0.0.1:" + port);
    }
}
