/*
 * Stand-in for the store-notify REST server (https://store-notify.example/api/v1/), which can't be
 * had here. It takes POST /api/v1/notify with an Authorization header and a JSON body holding
 * non-empty "barcode", "store" and "order_id" strings and a "timestamp_millis" number; it records and
 * prints each notification it accepts (200) and refuses any other request (4xx).
 * Run: java stubs/NotifyServer.java [port, default 8082]
 * and start the app with -Dedrive.notify.url=http://127.0.0.1:8082/api/v1/
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class NotifyServer {

    private static final Pattern BODY = Pattern.compile("\\{(?=.*\"barcode\"\\s*:\\s*\"[^\"]+\")(?=.*\"store\"\\s*:\\s*\"[^\"]+\")"
            + "(?=.*\"order_id\"\\s*:\\s*\"[^\"]+\")(?=.*\"timestamp_millis\"\\s*:\\s*-?\\d+[,}]).*}", Pattern.DOTALL);

    public final List<String> notifications = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public NotifyServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v1/notify", exchange -> {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            int status;
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
            } else if (authorization == null || authorization.isEmpty()) {
                status = 401;
            } else if (!BODY.matcher(body).matches()) {
                status = 400;
            } else {
                notifications.add(body);
                System.out.println("Notification: " + body);
                status = 200;
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8082;
        new NotifyServer(port);
        System.out.println("Taking notifications on http://127.0.0.1:" + port + "/api/v1/notify");
    }
}
