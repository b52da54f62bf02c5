/*
 * Billing area of the game-servers stand-in: the shop's item list (starting data billing_items.json,
 * a JSON array of items with productId, price, currency, amt, rewardType, popupMessage), order
 * reservation, the store's confirmation of a paid order, and each account's balance, which a confirmed
 * order adds to. An account is the request's cmm_ac cookie, or its udid cookie without one.
 */
package stubs.gameservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BillingArea implements GameServers.Area {

    /** Reservation status for a product the shop does not sell. */
    static final int STATUS_UNKNOWN_PRODUCT = 2;

    private final Map<String, JsonObject> mItems = new LinkedHashMap<>();
    /** Reserved orders by id: the account and the item. */
    private final Map<String, Order> mOrders = new HashMap<>();
    private final Map<String, Long> mBalances = new HashMap<>();
    private long mLastOrder = 100000;

    private static final class Order {
        final String account;
        final JsonObject item;
        boolean confirmed;

        Order(String account, JsonObject item) {
            this.account = account;
            this.item = item;
        }
    }

    @Override
    public void register(GameServers servers) throws IOException {
        File data = servers.dataFile("billing_items.json");
        if (data != null && data.isFile()) {
            String text = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
            for (JsonElement item : JsonParser.parseString(text).getAsJsonArray()) {
                mItems.put(item.getAsJsonObject().get("productId").getAsString(), item.getAsJsonObject());
            }
        }
        servers.handle("/api/billing/list", this::list);
        servers.handle("/api/billing/reserve", this::reserve);
        servers.handle("/api/billing/order/", this::confirm);
        servers.handle("/api/billing/balance", this::balance);
    }

    private static String account(HttpExchange exchange) {
        Map<String, String> cookies = GameServers.cookies(exchange);
        String ac = cookies.get("cmm_ac");
        return ac == null || ac.isEmpty() ? "udid:" + cookies.get("udid") : ac;
    }

    /** GET: the items on sale; the session cookie is handed back as servers do on each call. */
    private void list(HttpExchange exchange) throws IOException {
        JsonArray items = new JsonArray();
        synchronized (this) {
            mItems.values().forEach(items::add);
        }
        JsonObject result = new JsonObject();
        result.add("items", items);
        JsonObject body = new JsonObject();
        body.add("result", result);
        String ac = GameServers.cookies(exchange).get("cmm_ac");
        exchange.getResponseHeaders().add("Set-Cookie", "cmm_ac=" + (ac == null ? "" : ac) + "; Path=/");
        GameServers.respondJson(exchange, 200, body.toString());
    }

    /** POST {productId, ...}: reserves an order for the account, or refuses an unknown product. */
    private void reserve(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(
                new String(GameServers.readBody(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonElement productId = request.get("productId");
        JsonObject result = new JsonObject();
        synchronized (this) {
            JsonObject item = productId == null || productId.isJsonNull() ? null : mItems.get(productId.getAsString());
            if (item == null) {
                result.addProperty("status", STATUS_UNKNOWN_PRODUCT);
            } else {
                String orderId = String.valueOf(++mLastOrder);
                mOrders.put(orderId, new Order(account(exchange), item));
                result.addProperty("status", 0);
                result.addProperty("orderId", orderId);
                result.addProperty("confirmAddr",
                        "http://" + exchange.getRequestHeaders().getFirst("Host") + "/api/billing/order/");
            }
        }
        JsonObject body = new JsonObject();
        body.add("result", result);
        GameServers.respondJson(exchange, 200, body.toString());
    }

    /** POST /api/billing/order/ID/confirm: the store paid; the item's amount goes to the order's account once. */
    private void confirm(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String orderId = path.substring("/api/billing/order/".length()).replaceFirst("/confirm$", "");
        GameServers.readBody(exchange);
        JsonObject answer = new JsonObject();
        synchronized (this) {
            Order order = mOrders.get(orderId);
            if (order == null || order.confirmed || !path.endsWith("/confirm")) {
                GameServers.respondJson(exchange, 404, "{\"status\":404}");
                return;
            }
            order.confirmed = true;
            long amt = order.item.get("amt").getAsLong();
            mBalances.merge(order.account, amt, Long::sum);
            answer.addProperty("status", 0);
            answer.addProperty("amt", amt);
            answer.add("rewardType", order.item.get("rewardType"));
            answer.add("popupMessage", order.item.get("popupMessage"));
        }
        GameServers.respondJson(exchange, 200, answer.toString());
    }

    /** GET: the account's balance. */
    private void balance(HttpExchange exchange) throws IOException {
        JsonObject result = new JsonObject();
        synchronized (this) {
            result.addProperty("balance", mBalances.getOrDefault(account(exchange), 0L));
        }
        JsonObject body = new JsonObject();
        body.add("result", result);
        GameServers.respondJson(exchange, 200, body.toString());
    }
}
