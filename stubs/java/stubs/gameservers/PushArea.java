/*
 * Game-servers stand-in, push area: POST /api/push/registration with the JSON body
 * {"deviceType","deviceToken","language"} answers {"result":true}; a request without a device token
 * is refused with 400 and a plain-text reason.
 */
package stubs.gameservers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class PushArea implements GameServers.Area {

    @Override
    public void register(GameServers servers) {
        servers.handle("/api/push/registration", this::registration);
    }

    private void registration(HttpExchange exchange) throws IOException {
        JsonObject body = null;
        try {
            JsonElement parsed = JsonParser.parseString(new String(GameServers.readBody(exchange), StandardCharsets.UTF_8));
            body = parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            // not JSON: refused below
        }
        JsonElement token = body == null ? null : body.get("deviceToken");
        if (!"POST".equals(exchange.getRequestMethod()) || token == null || !token.isJsonPrimitive()
                || token.getAsString().trim().isEmpty()) {
            GameServers.respond(exchange, 400, "text/plain; charset=utf-8",
                    "deviceToken required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        GameServers.respondJson(exchange, 200, "{\"result\":true}");
    }
}
