/*
 * Stand-in for the game's servers (game API, guest auth, billing, push, notices, statistics):
 * one small local HTTP and HTTPS server on this machine (JDK's com.sun.net.httpserver).
 * Each area of the servers registers its endpoints in its own class (see AREAS); each keeps its
 * state in memory and takes its starting data from the data folder the run names.
 */
package stubs.gameservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class GameServers {

    /** One area of the servers: registers its endpoints when the servers start. */
    public interface Area {
        void register(GameServers servers) throws IOException;
    }

    private static final Area[] AREAS = {
        new LoginArea(),
        new ResourceArea(),
        new CommonsArea(),
        new BillingArea(),
        new PushArea(),
        new NoticeArea(),
    };

    private static GameServers sRunning;

    private final HttpServer mHttp;
    private final HttpsServer mHttps;
    public final File dataDir;

    private GameServers(HttpServer http, HttpsServer https, File dataDir) {
        mHttp = http;
        mHttps = https;
        this.dataDir = dataDir;
    }

    /**
     * Starts the servers at the given addresses once (later calls give the running ones).
     * The HTTPS server needs the key store named by the system property gameservers.keystore
     * (password "changeit"); without it only HTTP runs.
     */
    public static synchronized GameServers start(String httpUrl, String httpsUrl, File dataDir) throws Exception {
        if (sRunning != null) {
            return sRunning;
        }
        HttpServer http = null;
        for (int tries = 0; http == null; tries++) {
            try {
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(httpUrl).getPort()), 50);
            } catch (java.net.BindException e) {
                // another run on this machine holds the port: wait for it (two minutes at most)
                if (tries >= 120) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        http.setExecutor(Executors.newCachedThreadPool());
        HttpsServer https = null;
        String keyStore = System.getProperty("gameservers.keystore");
        if (httpsUrl != null && keyStore != null && new File(keyStore).exists()) {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", URI.create(httpsUrl).getPort()), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore)));
            https.setExecutor(Executors.newCachedThreadPool());
        }
        GameServers servers = new GameServers(http, https, dataDir);
        for (Area area : AREAS) {
            area.register(servers);
        }
        http.start();
        if (https != null) {
            https.start();
        }
        sRunning = servers;
        return servers;
    }

    /** Stops the running servers (as when they go away); the next start starts them anew. */
    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.mHttp.stop(0);
            if (sRunning.mHttps != null) {
                sRunning.mHttps.stop(0);
            }
            sRunning = null;
        }
    }

    private static SSLContext sslContext(String keyStorePath) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Serves path on the HTTP server. */
    public void handle(String path, HttpHandler handler) {
        mHttp.createContext(path, handler);
    }

    /** Serves path on the HTTPS server, when it runs. */
    public void handleSecure(String path, HttpHandler handler) {
        if (mHttps != null) {
            mHttps.createContext(path, handler);
        }
    }

    /** A file of the starting data, or null when the run named no data folder. */
    public File dataFile(String name) {
        return dataDir == null ? null : new File(dataDir, name);
    }

    // ---- helpers for the areas ----

    public static byte[] readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }

    /** Parses "a=1&b=2" (a query or a form body). */
    public static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    public static Map<String, String> query(HttpExchange exchange) {
        return parseForm(exchange.getRequestURI().getRawQuery());
    }

    /**
     * The request's cookies by name; a name sent twice keeps its first value (the app's HTTP client
     * sends a request's own Cookie header before its stored cookies).
     */
    public static Map<String, String> cookies(HttpExchange exchange) {
        Map<String, String> map = new LinkedHashMap<>();
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String part : header.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) {
                        map.putIfAbsent(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                    }
                }
            }
        }
        return map;
    }

    public static void respond(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void respondJson(HttpExchange exchange, int status, String json) throws IOException {
        respond(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
