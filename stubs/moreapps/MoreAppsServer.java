// Stand-in for the more-apps service, a cross-promotion server outside this app: on loopback it
// answers every request with the app list it is given, a JSON array of {title, logo_img, url}.
// Run alone: java stubs/moreapps/MoreAppsServer.java APPS.json PORT
package moreapps;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Method, path and query are ignored, so every request gets status 200 and the same UTF-8 JSON
 * body, encoded again on each call.
 */
public class MoreAppsServer {

    /** Serves appsJson on a loopback port (0: any free one); Apis.Host is "http://127.0.0.1:PORT/". */
    public static HttpServer start(String appsJson, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] body = appsJson.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Files.readString(Path.of(args[0])), Integer.parseInt(args[1]));
        System.out.println("more apps at http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
