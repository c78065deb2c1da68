package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the game's config server (res.game.example), which can't be had here.
 * It answers /h5/nativeUrl.php?bundleid=<id> with {"game_url": "<gameRoot><id>/index.html"}.
 */
public class GameConfigServer {

    /** Starts it on a free loopback port and points the JVM's http proxy settings at it. */
    public static HttpServer start(final String gameRoot) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/h5/nativeUrl.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                int at = query == null ? -1 : query.indexOf("bundleid=");
                byte[] body = at < 0 ? new byte[0] : ("{\"game_url\":\"" + gameRoot + query.substring(at + 9)
                        + "/index.html\"}").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(at < 0 ? 400 : 200, body.length == 0 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                exchange.close();
            }
        });
        server.start();
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }
}
