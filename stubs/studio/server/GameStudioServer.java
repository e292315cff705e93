// Stand-in for the game studio's HTTPS server (a game's server that can't be had here): serves the server time and the app config on 127.0.0.1:443.
package studio.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers only two GET routes: /timer/now gives the host clock in milliseconds under rd.ts, and
 * /app/appid/<package>.json gives a bundled <package>.json as the app_config string. Anything else
 * gets a 404 with no body. The key store path comes from the studio.keystore system property, and
 * without it ensureStarted throws IllegalStateException.
 */
public class GameStudioServer {
    private static final String APP_CONFIG_PATH = "/app/appid/";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private static HttpsServer server;

    // Starts the server unless it is already running; returns once it listens.
    public static synchronized void ensureStarted() {
        if (server != null) return;
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("studio.keystore"))) {
                keyStore.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, PASSWORD);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(kmf.getKeyManagers(), null, null);

            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(sslContext));
            s.createContext("/", GameStudioServer::handle);
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("game studio server could not start", e);
        }
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = null;
        if ("GET".equals(exchange.getRequestMethod())) {
            if ("/timer/now".equals(path)) {
                JSONObject rd = new JSONObject();
                rd.put("ts", System.currentTimeMillis());
                JSONObject time = new JSONObject();
                time.put("suc", 1);
                time.put("rd", rd);
                body = time.toJSONString();
            } else if (path.startsWith(APP_CONFIG_PATH) && path.endsWith(".json")) {
                String packageName = path.substring(APP_CONFIG_PATH.length(), path.length() - ".json".length());
                String config = packageName.contains("/") ? null : readConfig(packageName);
                if (config != null) {
                    JSONObject app = new JSONObject();
                    app.put("app_config", config);
                    body = app.toJSONString();
                }
            }
        }
        System.out.println("GameStudioServer: " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + " -> " + (body == null ? 404 : 200));
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // The config text of a package: the data file <package>.json next to this class, or null.
    private static String readConfig(String packageName) throws IOException {
        try (InputStream in = GameStudioServer.class.getResourceAsStream(packageName + ".json")) {
            if (in == null) return null;
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
