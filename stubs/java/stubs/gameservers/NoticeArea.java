/*
 * Game-servers stand-in, notice area (what the notice SDK stand-in asks):
 *   GET  /notice/appinfo                          the app info
 *   GET  /notice/notifications?userId=            the notices the user has not dismissed, and
 *                                                 whether the user is on the whitelist
 *   POST /notice/notifications/read  id, result, userId   DONT_SHOW_AGAIN dismisses the notice
 *   GET  /notice/board/list?category=&start=&userId=      the category's documents from start
 *   GET  /notice/board/content?category=&id=&userId=      one document, read by the user from then on
 *   GET  /notice/board/newcount?category=&userId=         the category's documents the user has not read
 * Starting data: notices.json in the data folder, {"appInfo":{...}, "whitelist":[user ids],
 * "notifications":[{id,type,title,content,linkUrl}], "board":{category:[{id,title,content,registeredDate}]}}.
 */
package stubs.gameservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class NoticeArea implements GameServers.Area {

    private JsonObject mData = new JsonObject();
    /** Per user: dismissed notice ids, and read documents as "category/id". */
    private final Map<String, Set<String>> mDismissed = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> mRead = new ConcurrentHashMap<>();

    @Override
    public void register(GameServers servers) throws IOException {
        File file = servers.dataFile("notices.json");
        if (file != null && file.isFile()) {
            mData = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        servers.handle("/notice/appinfo", ex -> GameServers.respondJson(ex, 200, object("appInfo").toString()));
        servers.handle("/notice/notifications", this::notifications);
        servers.handle("/notice/notifications/read", this::read);
        servers.handle("/notice/board/list", this::boardList);
        servers.handle("/notice/board/content", this::boardContent);
        servers.handle("/notice/board/newcount", ex -> {
            Map<String, String> q = GameServers.query(ex);
            JsonObject answer = new JsonObject();
            answer.addProperty("newCount", unread(q.get("userId"), q.get("category")));
            GameServers.respondJson(ex, 200, answer.toString());
        });
    }

    private synchronized void notifications(HttpExchange ex) throws IOException {
        String user = String.valueOf(GameServers.query(ex).get("userId"));
        Set<String> dismissed = set(mDismissed, user);
        JsonArray list = new JsonArray();
        for (JsonElement n : array(mData, "notifications")) {
            if (!dismissed.contains(n.getAsJsonObject().get("id").getAsString())) {
                list.add(n);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("whitelistUser", array(mData, "whitelist").contains(new JsonPrimitive(user)));
        answer.add("notifications", list);
        GameServers.respondJson(ex, 200, answer.toString());
    }

    private synchronized void read(HttpExchange ex) throws IOException {
        Map<String, String> form = GameServers.parseForm(new String(GameServers.readBody(ex), StandardCharsets.UTF_8));
        if ("DONT_SHOW_AGAIN".equals(form.get("result"))) {
            set(mDismissed, String.valueOf(form.get("userId"))).add(form.get("id"));
        }
        GameServers.respondJson(ex, 200, "{}");
    }

    private synchronized void boardList(HttpExchange ex) throws IOException {
        Map<String, String> q = GameServers.query(ex);
        Set<String> read = set(mRead, String.valueOf(q.get("userId")));
        JsonArray docs = array(object("board"), q.get("category"));
        int start = q.containsKey("start") ? Integer.parseInt(q.get("start")) : 0;
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, start); i < docs.size(); i++) {
            JsonObject doc = docs.get(i).getAsJsonObject().deepCopy();
            doc.remove("content");
            doc.addProperty("isNew", !read.contains(q.get("category") + "/" + doc.get("id").getAsString()));
            page.add(doc);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("totalCount", docs.size());
        answer.add("documents", page);
        GameServers.respondJson(ex, 200, answer.toString());
    }

    private synchronized void boardContent(HttpExchange ex) throws IOException {
        Map<String, String> q = GameServers.query(ex);
        for (JsonElement doc : array(object("board"), q.get("category"))) {
            if (doc.getAsJsonObject().get("id").getAsString().equals(q.get("id"))) {
                set(mRead, String.valueOf(q.get("userId"))).add(q.get("category") + "/" + q.get("id"));
                GameServers.respondJson(ex, 200, doc.toString());
                return;
            }
        }
        GameServers.respondJson(ex, 404, "{\"error\":\"no such document\"}");
    }

    private synchronized int unread(String user, String category) {
        Set<String> read = set(mRead, String.valueOf(user));
        int count = 0;
        for (JsonElement doc : array(object("board"), category)) {
            if (!read.contains(category + "/" + doc.getAsJsonObject().get("id").getAsString())) {
                count++;
            }
        }
        return count;
    }

    private JsonObject object(String name) {
        JsonElement e = mData.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonArray array(JsonObject parent, String name) {
        JsonElement e = name == null ? null : parent.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static Set<String> set(Map<String, Set<String>> map, String user) {
        return map.computeIfAbsent(user, u -> new HashSet<>());
    }
}
