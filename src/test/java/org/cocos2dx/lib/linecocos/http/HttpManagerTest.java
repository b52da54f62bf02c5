/*
 * Exercises the HTTP layer against the local game servers: cached GETs, query building, bitmap
 * downloads, cookie parsing, cache writes that break off, and multipart bodies. Asynchronous tests
 * give their listener to HttpManager, then idle the main looper in 10 ms steps so that callbacks
 * posted there can run, until an outcome arrives or ten seconds pass. Two echo routes, registered
 * once per process, send back the cookies or query parameters the server received, so the tests
 * can check what the client really sent. The last three tests call LineCocosCookie, the cache
 * manager and HttpRequestFactory directly, with no network.
 */
package org.cocos2dx.lib.linecocos.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.cocos2dx.model.HttpRequestModel;
import org.cocos2dx.lib.linecocos.http.listener.HttpListener;
import org.cocos2dx.lib.linecocos.http.model.HttpResultModel;
import org.cocos2dx.lib.linecocos.testing.Engine;
import org.cocos2dx.lib.linecocos.utils.DeviceUUIDUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.gameservers.GameServers;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    /**
     * Counts hits on /test/cookies. It is static and never reset, so tests compare a before and
     * after difference, not an absolute number.
     */
    private static final AtomicInteger sCalls = new AtomicInteger();
    /**
     * Keeps registerEcho from adding the routes more than once per process; the method is
     * synchronized, so two callers cannot both register.
     */
    private static boolean sRegistered;

    /** Server paths that answer the cookies, or the query, they got, as JSON. */
    private static synchronized void registerEcho() throws Exception {
        if (!sRegistered) {
            Engine.startServers().handle("/test/cookies", exchange -> {
                // Each hit bumps the counter before answering, which lets the cache test tell a
                // network hit from a cache hit.
                sCalls.incrementAndGet();
                GameServers.respondJson(exchange, 200, new Gson().toJson(GameServers.cookies(exchange)));
            });
            Engine.startServers().handle("/test/query", exchange ->
                    GameServers.respondJson(exchange, 200, new Gson().toJson(GameServers.query(exchange))));
            sRegistered = true;
        }
    }

    @Test
    public void sendsTheCookiesAndAnswersAgainFromTheCache() throws Exception {
        registerEcho();
        String server = LineCocosApplication.getContext().getString(com.linecorp.LGCMM.R.string.setting_server_url);
        HttpRequestModel model = new HttpRequestModel();
        model.setUrl(server + "/test/cookies");
        model.setUseCache(true);
        // The 20 s timeout is longer than the 10 s the loop below waits, so a slow answer fails at
        // results.get(0) on an empty list, not through onHttpLoadFailure.
        model.setTimeout(20000L);
        final List<HttpResultModel> results = new ArrayList<HttpResultModel>();
        HttpListener listener = new HttpListener() {
            @Override
            public void onHttpLoadSuccess(HttpResultModel httpData) {
                results.add(httpData);
            }

            @Override
            public void onHttpLoadFailure(Exception e) {
                // Turns any failure into an AssertionError on whichever thread delivers it.
                throw new AssertionError(e);
            }
        };
        // Read before the first load, so the last check can demand exactly one server hit across
        // two loads.
        int callsBefore = sCalls.get();
        HttpManager.getInstance().execute(model, listener);
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        HttpResultModel first = results.get(0);
        assertEquals(200, first.getResCode());
        JsonObject cookies = JsonParser.parseString((String) first.getResponse()).getAsJsonObject();
        // The server echoes the cookies it received, so this shows the client sent the device UUID
        // as udid, and also some cmm_ac value.
        assertEquals(DeviceUUIDUtil.getInstance().getDeviceUUID(), cookies.get("udid").getAsString());
        assertTrue(cookies.has("cmm_ac"));
        // the cache key is the address without its scheme, plus ".tmp"
        String cacheName = URI.create(server).getAuthority() + "/test/cookies.tmp";
        assertTrue(new File(LineCocosApplication.getInstance().getCacheManager().getFilePath(cacheName)).isFile());

        // The size is checked right after execute with no waiting, so the cached answer must reach
        // the listener at once; sCalls then shows the server was not asked again.
        HttpManager.getInstance().execute(model, listener);
        assertEquals(2, results.size());
        assertEquals(first.getResponse(), results.get(1).getResponse());
        assertEquals(callsBefore + 1, sCalls.get());
    }

    /** Records each outcome of a load: the result, or "failure". */
    private static HttpListener recorder(final List<Object> outcomes) {
        // Both callbacks append to the caller's list, so awaitOutcome stops at the first entry
        // however the load ended.
        return new HttpListener() {
            @Override
            public void onHttpLoadSuccess(HttpResultModel httpData) {
                outcomes.add(httpData);
            }

            @Override
            public void onHttpLoadFailure(Exception e) {
                outcomes.add("failure");
            }
        };
    }

    /**
     * Returns after ten seconds even with no outcome; the caller then fails on the list it reads,
     * not here.
     */
    private static void awaitOutcome(List<Object> outcomes) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (outcomes.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void failsABitmapLoadTheServerAnswersWithAnError() throws Exception {
        Engine.startServers();
        String server = LineCocosApplication.getContext().getString(com.linecorp.LGCMM.R.string.setting_server_url);
        List<Object> outcomes = new ArrayList<Object>();
        // The list must then hold exactly one "failure" and nothing else, so an error answer must
        // not also be reported as a success.
        HttpManager.getInstance().executeBitmapDownload(server + "/resources/missing.png", 20000L, recorder(outcomes));
        awaitOutcome(outcomes);
        assertEquals(Collections.singletonList("failure"), outcomes);
    }

    @Test
    public void addsParamsToAQueryTheAddressAlreadyHas() throws Exception {
        registerEcho();
        String server = LineCocosApplication.getContext().getString(com.linecorp.LGCMM.R.string.setting_server_url);
        HttpRequestModel model = new HttpRequestModel();
        // The address already has ?a=1, so the params must be appended to that query rather than
        // starting a second one; the echoed {"a":"1","b":"2"} shows both arrived.
        model.setUrl(server + "/test/query?a=1");
        model.setParams(Collections.<String, Object>singletonMap("b", "2"));
        model.setTimeout(20000L);
        List<Object> outcomes = new ArrayList<Object>();
        HttpManager.getInstance().execute(model, recorder(outcomes));
        awaitOutcome(outcomes);
        assertEquals("{\"a\":\"1\",\"b\":\"2\"}", ((HttpResultModel) outcomes.get(0)).getResponseToString().trim());
    }

    @Test
    public void keepsTheAccessCookieOfALaterSetCookieHeader() {
        // cmm_ac is only in the second Set-Cookie header, so getAccessCookie must look past the
        // first one; the value must also reach the default cookie string as cmm_ac=ac1;.
        Header[] headers = { new BasicHeader("Set-Cookie", "NNB=n1; Path=/"), new BasicHeader("Set-Cookie", "cmm_ac=ac1; Path=/") };
        assertEquals("ac1", LineCocosCookie.getInstance().getAccessCookie(headers));
        assertTrue(LineCocosCookie.getInstance().getDefaultCookieStr().contains("cmm_ac=ac1;"));
    }

    @Test
    public void dropsACacheFileWhoseDownloadBrokeOff() throws Exception {
        // Yields ten bytes and then throws, like a connection dropped partway through a download.
        InputStream broken = new InputStream() {
            private int mRead;

            @Override
            public int read() throws IOException {
                if (mRead++ < 10) {
                    return 'x';
                }
                throw new IOException("connection reset");
            }
        };
        // The test does not require the exception to reach it, but in either case no partial
        // broken.tmp may remain in the cache.
        try {
            LineCocosApplication.getInstance().getCacheManager().putCache("broken.tmp", broken);
        } catch (IOException expected) {
        }
        assertFalse(LineCocosApplication.getInstance().getCacheManager().isExist("broken.tmp"));
    }

    @Test
    public void endsAMultipartFieldValueAtTheBoundary() throws Exception {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("title", "photo");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // One text field and a one-byte file body are enough to check how the parts are framed;
        // the second argument is null.
        HttpRequestFactory.createHttpPostForMultipartFormData("http://localhost/upload", null, fields, "a.jpg",
                new ByteArrayInputStream(new byte[] { 1 })).getEntity().writeTo(body);
        // The value must be followed directly by CRLF and the next boundary's leading dashes, with
        // nothing extra after photo.
        assertTrue(body.toString("UTF-8").contains("name=\"title\"\r\n\r\nphoto\r\n--"));
    }
}
