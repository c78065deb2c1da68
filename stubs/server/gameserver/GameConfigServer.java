/*
 * Serves, on a loopback HTTPS server, a JSON game URL built from the bundleid query. The server
 * uses a self-signed key store, generated only when no trust store is already set. A plain-socket
 * tunnel answers each CONNECT request and pipes the connection to that server, whatever host was
 * asked for. Through JVM proxy and SSL properties, later HTTPS clients in this process are routed
 * there.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the game's config server (https://res.game.example), which can't be had here.
 * It answers /h5/nativeUrl.php?bundleid=<id> with {"game_url": "<gameRoot><id>/index.html"}.
 */
public class GameConfigServer {

    /** Starts it on a free loopback port and points the JVM's trust store and https proxy at it. */
    public static HttpServer start(final String gameRoot) throws Exception {
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            String store = Files.createTempDirectory("gameserver") + "/keys.p12";
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store,
                    "-storepass", "gameserver", "-keyalg", "RSA", "-dname", "CN=res.game.example",
                    "-ext", "SAN=dns:res.game.example").inheritIO().start().waitFor();
            System.setProperty("javax.net.ssl.keyStore", store);
            System.setProperty("javax.net.ssl.keyStorePassword", "gameserver");
            System.setProperty("javax.net.ssl.trustStore", store);
            System.setProperty("javax.net.ssl.trustStorePassword", "gameserver");
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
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
        final int port = server.getAddress().getPort();
        final ServerSocket tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) {
                    Socket client = tunnel.accept();
                    InputStream in = client.getInputStream();
                    for (int last = 0; last != 0x0d0a0d0a && last != -1; last = last << 8 | in.read()) {
                        // reads the CONNECT request
                    }
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    Socket target = new Socket(tunnel.getInetAddress(), port);
                    pipe(client, target);
                    pipe(target, client);
                }
            } catch (IOException e) {
                // the tunnel is closed
            }
        }).start();
        System.setProperty("https.proxyHost", tunnel.getInetAddress().getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        return server;
    }

    private static void pipe(final Socket from, final Socket to) {
        new Thread(() -> {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
                to.close();
            } catch (IOException e) {
                // the other side closed
            }
        }).start();
    }
}
