/*
 * Game-servers stand-in, the commons library's servers:
 * - LCS: POST /commons/lcs (form: the session and the event) is kept; the answer gives the client
 *   an NNB cookie when it came without one.
 * - Error reports: POST /commons/error-report (form: projectId, phase, level, ..., report) is kept.
 * - Statistics host: GET /cc?nsc=..&a=area.item.. on port 80 of this machine (the host names the
 *   library sends to are pointed here by the JVM's jdk.net.hosts.file); the query, Host and Cookie are kept.
 * What each got is kept in memory, in the order received.
 */
package stubs.gameservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CommonsArea implements GameServers.Area {

    public static final List<Map<String, String>> LCS = new CopyOnWriteArrayList<>();
    public static final List<Map<String, String>> ERROR_REPORTS = new CopyOnWriteArrayList<>();
    public static final List<Map<String, String>> STATISTICS = new CopyOnWriteArrayList<>();

    /** The statistics host's port (the library's URL names no port). */
    private static final int STATISTICS_PORT = 80;

    @Override
    public void register(GameServers servers) throws IOException {
        servers.handle("/commons/lcs", this::lcs);
        servers.handle("/commons/error-report", exchange -> {
            ERROR_REPORTS.add(form(exchange));
            GameServers.respond(exchange, 200, "text/plain", new byte[0]);
        });
        HttpServer statistics;
        try {
            statistics = HttpServer.create(new InetSocketAddress("127.0.0.1", STATISTICS_PORT), 50);
        } catch (IOException e) {
            // port 80 needs the right to bind it; the other areas run without it
            System.err.println("[gameservers] statistics host not served on port " + STATISTICS_PORT + ": " + e);
            return;
        }
        statistics.createContext("/cc", exchange -> {
            Map<String, String> query = GameServers.query(exchange);
            query.put("Host", exchange.getRequestHeaders().getFirst("Host"));
            query.put("Cookie", exchange.getRequestHeaders().getFirst("Cookie"));
            STATISTICS.add(query);
            GameServers.respond(exchange, 200, "text/plain", new byte[0]);
        });
        statistics.start();
    }

    private void lcs(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String nnb = GameServers.cookies(exchange).get("NNB");
        if (nnb == null) {
            exchange.getResponseHeaders().add("Set-Cookie", "NNB=nnb" + (LCS.size() + 1) + "; Path=/");
        }
        form.put("NNB", nnb);
        LCS.add(form);
        GameServers.respond(exchange, 200, "text/plain", new byte[0]);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        return GameServers.parseForm(new String(GameServers.readBody(exchange), StandardCharsets.UTF_8));
    }
}
