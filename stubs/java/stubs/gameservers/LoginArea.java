/*
 * Login area of the game-servers stand-in: the guest-auth server (HTTPS: registers guests, refreshes
 * their tokens), the game's four login URLs (guest and social, sign-up and cookie login), and the auth
 * library's verify and merge. Users given in the data file login-users.json (usrid, mid, userType,
 * cmm_ac, block) are known from the start.
 */
package stubs.gameservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class LoginArea implements GameServers.Area {

    private static final long GUEST_TOKEN_SECONDS = 7L * 24 * 60 * 60;
    private static final String ADD_USER = "/guest/v1/addUser/";
    private static final String REFRESH_TOKEN = "/guest/v1/refreshToken/";
    private static final String VERIFY = "/auth/v1/verify";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A guest of the guest-auth server. */
    private static final class Guest {
        String appId, mid, accessToken, refreshToken;
        long expires;
    }

    /** A game user; token is the sign-in token of its last login. */
    private static final class User {
        String usrid, mid, userType, cmmAc, nation, token;
        boolean block;
    }

    private final Map<String, Guest> guestsByUuid = new HashMap<>();
    private final Map<String, Guest> guestsByMid = new HashMap<>();
    private final Map<String, User> usersByGuestMid = new HashMap<>();
    private final Map<String, User> usersByAc = new HashMap<>();
    private final Set<User> users = new HashSet<>();
    /** Game tokens given by verify, with the MID they were given to. */
    private final Map<String, String> gameTokens = new HashMap<>();
    private int lastUsrid;

    @Override
    public void register(GameServers servers) throws IOException {
        File data = servers.dataFile("login-users.json");
        if (data != null && data.isFile()) {
            for (JsonElement e : JsonParser.parseString(Files.readString(data.toPath())).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                User u = new User();
                u.usrid = o.get("usrid").getAsString();
                u.mid = o.get("mid").getAsString();
                u.userType = o.get("userType").getAsString();
                u.cmmAc = o.get("cmm_ac").getAsString();
                u.block = o.has("block") && o.get("block").getAsBoolean();
                users.add(u);
                usersByAc.put(u.cmmAc, u);
            }
        }
        servers.handleSecure(ADD_USER, guarded(ex -> guestAuth(ex, false)));
        servers.handleSecure(REFRESH_TOKEN, guarded(ex -> guestAuth(ex, true)));
        servers.handle("/api/guest/auth", guarded(ex -> guestLogin(ex, true)));
        servers.handle("/api/guest/login", guarded(ex -> guestLogin(ex, false)));
        for (String type : new String[] {"line", "facebook"}) {
            servers.handle("/api/" + type + "/auth", guarded(ex -> socialLogin(ex, type, true)));
            servers.handle("/api/" + type + "/login", guarded(ex -> socialLogin(ex, type, false)));
        }
        servers.handle(VERIFY, guarded(this::verify));
        servers.handle("/auth/v1/merge", guarded(this::merge));
    }

    /** Answers 500 when a request breaks the handler (a body that isn't the expected JSON). */
    private HttpHandler guarded(HttpHandler handler) {
        return ex -> {
            try {
                synchronized (this) {
                    handler.handle(ex);
                }
            } catch (RuntimeException e) {
                GameServers.respondJson(ex, 500, error(e.toString()));
            }
        };
    }

    // ---- guest-auth server ----

    /** POST PATH/{appId}/{uuid}: a new guest ({salt, hash}) or new tokens ({refreshToken, salt, hash}). */
    private void guestAuth(HttpExchange ex, boolean refresh) throws IOException {
        String[] ids = ex.getRequestURI().getPath().substring((refresh ? REFRESH_TOKEN : ADD_USER).length()).split("/");
        JsonObject body = JsonParser.parseString(new String(GameServers.readBody(ex), StandardCharsets.UTF_8)).getAsJsonObject();
        if (ids.length != 2 || ids[1].length() < 20) {
            GameServers.respondJson(ex, 404, error("no such guest"));
            return;
        }
        String appId = ids[0];
        String uuid = ids[1];
        String refreshToken = refresh ? body.get("refreshToken").getAsString() : "";
        String signed = appId + uuid + refreshToken + body.get("salt").getAsString() + uuid.substring(13, 20);
        Guest g = guestsByUuid.get(uuid);
        JsonObject out = new JsonObject();
        if (!sha256(signed).equals(body.get("hash").getAsString())) {
            out.addProperty("statusCode", 1);
            out.addProperty("statusMessage", "invalid hash");
        } else if (!refresh && g != null) {
            out.addProperty("statusCode", 2);
            out.addProperty("statusMessage", "already registered");
        } else if (refresh && (g == null || !g.appId.equals(appId) || !g.refreshToken.equals(refreshToken))) {
            out.addProperty("statusCode", 3);
            out.addProperty("statusMessage", "invalid refresh token");
        } else {
            if (g == null) {
                g = new Guest();
                g.appId = appId;
                g.mid = "t" + hex(16);
                guestsByUuid.put(uuid, g);
                guestsByMid.put(g.mid, g);
            }
            g.accessToken = hex(24);
            g.refreshToken = hex(24);
            g.expires = System.currentTimeMillis() + GUEST_TOKEN_SECONDS * 1000;
            out.addProperty("statusCode", 0);
            out.addProperty("statusMessage", "OK");
            out.addProperty("MID", g.mid);
            out.addProperty("accessToken", g.accessToken);
            out.addProperty("refreshToken", g.refreshToken);
            out.addProperty("expireTime", GUEST_TOKEN_SECONDS);
        }
        GameServers.respondJson(ex, 200, out.toString());
    }

    // ---- the game's login URLs ----

    /** Cookies cc (the guest's access token) and encrypted (its MID and token); sign-up makes the user. */
    private void guestLogin(HttpExchange ex, boolean signUp) throws IOException {
        Map<String, String> c = GameServers.cookies(ex);
        if (blank(c.get("cc")) || blank(c.get("encrypted"))) {
            GameServers.respondJson(ex, 400, error("missing cookie"));
            return;
        }
        Guest g = guestOf(decryptedLogin(c.get("encrypted")));
        if (g == null || !g.accessToken.equals(c.get("cc"))) {
            GameServers.respondJson(ex, 401, error("invalid guest"));
            return;
        }
        User u = usersByGuestMid.get(g.mid);
        if (u == null && signUp) {
            u = newUser(g.mid, "guest");
            usersByGuestMid.put(g.mid, u);
        }
        if (u == null) {
            GameServers.respondJson(ex, 401, error("no such user"));
            return;
        }
        u.token = g.accessToken;
        answerLogin(ex, u);
    }

    /**
     * Cookies cc (the sign-in token), cmm_ac, guestMid and guestCookie. Cookie login finds the user by
     * cmm_ac; sign-up also takes over the guest (whose last cmm_ac is guestCookie) or makes a user.
     */
    private void socialLogin(HttpExchange ex, String type, boolean signUp) throws IOException {
        Map<String, String> c = GameServers.cookies(ex);
        if (blank(c.get("cc"))) {
            GameServers.respondJson(ex, 400, error("missing cookie"));
            return;
        }
        User u = usersByAc.get(c.get("cmm_ac"));
        if (u != null && !u.userType.equals(type)) {
            u = null;
        }
        if (u == null && signUp) {
            User guest = usersByGuestMid.get(c.get("guestMid"));
            if (guest != null && guest.cmmAc.equals(c.get("guestCookie"))) {
                usersByGuestMid.remove(c.get("guestMid"));
                guest.userType = type;
                guest.mid = "m" + hex(16);
                u = guest;
            } else {
                u = newUser("m" + hex(16), type);
            }
        }
        if (u == null) {
            GameServers.respondJson(ex, 401, error("no such user"));
            return;
        }
        u.token = c.get("cc");
        answerLogin(ex, u);
    }

    private User newUser(String mid, String type) {
        User u = new User();
        u.usrid = "U" + (++lastUsrid);
        u.mid = mid;
        u.userType = type;
        users.add(u);
        return u;
    }

    /** A blocked user gets only {block, usrid}; others a new cmm_ac cookie and their nation. */
    private void answerLogin(HttpExchange ex, User u) throws IOException {
        JsonObject result = new JsonObject();
        if (u.block) {
            result.addProperty("block", true);
            result.addProperty("usrid", u.usrid);
        } else {
            String nation = ex.getRequestHeaders().getFirst("Nation-Code");
            if (u.nation == null && !blank(nation)) {
                u.nation = nation.toUpperCase();
            }
            if (u.nation != null) {
                ex.getResponseHeaders().set("Nation-Code", u.nation);
            }
            usersByAc.remove(u.cmmAc);
            u.cmmAc = hex(16);
            usersByAc.put(u.cmmAc, u);
            ex.getResponseHeaders().set("Set-Cookie", "cmm_ac=" + u.cmmAc + "; Path=/");
            result.addProperty("mid", u.mid);
            result.addProperty("usrid", u.usrid);
            result.addProperty("userType", u.userType);
        }
        JsonObject out = new JsonObject();
        out.add("result", result);
        GameServers.respondJson(ex, 200, out.toString());
    }

    // ---- verify and merge ----

    /** The body {txid, appId, reqStr}: a game token for a logged-in MID and token, else 401. */
    private void verify(HttpExchange ex) throws IOException {
        JsonObject req = JsonParser.parseString(new String(GameServers.readBody(ex), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject answer = verifyAnswer(req);
        GameServers.respondJson(ex, answer == null ? 401 : 200, answer == null ? error("invalid login") : answer.toString());
    }

    private JsonObject verifyAnswer(JsonObject req) {
        String[] login = decryptedLogin(req.get("reqStr").getAsString(), req.get("appId").getAsString());
        boolean known = guestOf(login) != null;
        for (User u : users) {
            known |= login != null && login[1].equals(u.token);
        }
        if (!known) {
            return null;
        }
        String gameToken = hex(16);
        gameTokens.put(gameToken, login[0]);
        JsonObject data = new JsonObject();
        data.addProperty("gameToken", gameToken);
        JsonObject out = new JsonObject();
        out.add("txid", req.get("txid"));
        out.addProperty("statusCode", 0);
        out.addProperty("statusMessage", "OK");
        out.add("data", data);
        return out;
    }

    /**
     * The body {path: {method, headers, body, queries}}: each call's {code, data} (no one has posted
     * scores here). With a verify call in it the new game token comes in the gameToken header; without
     * one, X-LGApp-GameToken must be valid.
     */
    private void merge(HttpExchange ex) throws IOException {
        JsonObject req = JsonParser.parseString(new String(GameServers.readBody(ex), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject out = new JsonObject();
        String mid;
        if (req.has(VERIFY)) {
            JsonObject answer = verifyAnswer(req.getAsJsonObject(VERIFY).getAsJsonObject("body"));
            if (answer == null) {
                GameServers.respondJson(ex, 401, error("invalid login"));
                return;
            }
            String gameToken = answer.getAsJsonObject("data").get("gameToken").getAsString();
            mid = gameTokens.get(gameToken);
            ex.getResponseHeaders().set("gameToken", gameToken);
            out.add(VERIFY, call(200, answer));
        } else {
            mid = gameTokens.get(ex.getRequestHeaders().getFirst("X-LGApp-GameToken"));
            if (mid == null) {
                GameServers.respondJson(ex, 401, error("invalid game token"));
                return;
            }
        }
        for (String path : req.keySet()) {
            if (path.equals("/graph/v1/profile")) {
                JsonObject profile = new JsonObject();
                profile.addProperty("mid", mid);
                profile.addProperty("displayName", "user " + mid.substring(1, 7));
                out.add(path, call(200, profile));
            } else if (path.equals("/graph/v1/friends") || path.equals("/graph/v1/channelFriends")) {
                JsonObject friends = new JsonObject();
                friends.add("contacts", new JsonArray());
                out.add(path, call(200, friends));
            } else if (path.equals("/ranking/v1/scores") || path.equals("/ranking/v1/prevScores")) {
                JsonObject scores = new JsonObject();
                scores.addProperty("statusCode", 0);
                scores.add("data", new JsonArray());
                out.add(path, call(200, scores));
            } else if (!path.equals(VERIFY)) {
                out.add(path, call(404, new JsonObject()));
            }
        }
        GameServers.respondJson(ex, 200, out.toString());
    }

    private static JsonObject call(int code, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.add("data", data);
        return o;
    }

    // ---- helpers ----

    /** The guest whose MID and unexpired access token these are, or null. */
    private Guest guestOf(String[] login) {
        Guest g = login == null ? null : guestsByMid.get(login[0]);
        boolean valid = g != null && g.accessToken.equals(login[1]) && g.expires > System.currentTimeMillis();
        return valid ? g : null;
    }

    /** "MID,accessToken" the auth library encrypted with its app id, trying the guests' app ids. */
    private String[] decryptedLogin(String hexText) {
        Set<String> appIds = new HashSet<>();
        for (Guest g : guestsByMid.values()) {
            appIds.add(g.appId);
        }
        for (String appId : appIds) {
            String[] login = decryptedLogin(hexText, appId);
            if (login != null) {
                return login;
            }
        }
        return null;
    }

    private static String[] decryptedLogin(String hexText, String appId) {
        try {
            StringBuilder key = new StringBuilder();
            while (key.length() < 16) {
                key.append(appId);
            }
            byte[] sealed = new byte[hexText.length() / 2];
            for (int i = 0; i < sealed.length; i++) {
                sealed[i] = (byte) Integer.parseInt(hexText.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"));
            String[] login = new String(cipher.doFinal(sealed), StandardCharsets.UTF_8).split(",", 2);
            return login.length == 2 ? login : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o.toString();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
