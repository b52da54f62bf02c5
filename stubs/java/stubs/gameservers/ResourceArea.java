/*
 * Game-servers stand-in, resource area: GET /resources/NAME answers the file NAME from the data
 * folder's "resources" folder (404 when it is not there), gzip-compressed when the client accepts
 * gzip, as the game's resource server does.
 */
package stubs.gameservers;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

final class ResourceArea implements GameServers.Area {

    private static final String PATH = "/resources/";

    @Override
    public void register(final GameServers servers) {
        servers.handle(PATH, exchange -> serve(servers, exchange));
    }

    private static void serve(GameServers servers, HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        File folder = servers.dataFile("resources");
        File file = folder == null ? null : new File(folder, name);
        if (file == null || name.isEmpty() || !file.isFile()
                || !file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
            GameServers.respondJson(exchange, 404, "{\"error\":\"no such resource\"}");
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        GameServers.respond(exchange, 200, "application/octet-stream", body);
    }
}
