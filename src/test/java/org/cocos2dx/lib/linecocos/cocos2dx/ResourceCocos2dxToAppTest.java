/*
 * Drives the resource entry points the engine calls, and reads each answer from the lines the
 * engine prints, using Engine.awaitReply and the key passed with the request. setUp loads the
 * engine and starts the servers before each test, so every URL here reaches servers that serve
 * files from src/test/resources/gameservers. The first test takes one file through download, cache
 * hit and repository deletion in that order, since each step relies on what the step before it
 * left. The second checks the error answers for failed downloads and for a malformed request.
 */
package org.cocos2dx.lib.linecocos.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.lib.linecocos.testing.Engine;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceCocos2dxToAppTest {

	private String mServer;

	@Before
	public void setUp() throws Exception {
		Engine.start();
		// Every URL in the tests starts with this base address, so each request goes to the
		// servers Engine.start just started.
		mServer = RuntimeEnvironment.getApplication().getString(com.linecorp.LGCMM.R.string.setting_server_url);
	}

	/**
	 * Builds the request JSON the bridge expects, e.g.
	 * {"url":".../resources/one.txt","useCache":true}; the second test shows that a request
	 * without useCache is answered with a format error.
	 */
	private static String request(String url) {
		JsonObject json = new JsonObject();
		json.addProperty("url", url);
		json.addProperty("useCache", true);
		return json.toString();
	}

	@Test
	public void downloadsThenAnswersFromCacheThenDeletes() throws Exception {
		String url = mServer + "/resources/one.txt";
		// Nothing is cached yet, so the reply must report useCache false and give the path of the
		// file just written, on channel 1.
		ResourceCocos2dxToApp.API_RESOURCE_USE_RESOURCE("res1", request(url));
		Engine.Reply reply = Engine.awaitReply("res1");
		assertEquals(1, reply.channel);
		assertEquals(200, reply.json().get("resCode").getAsInt());
		JsonObject response = reply.json().getAsJsonObject("response");
		assertFalse(response.get("useCache").getAsBoolean());
		assertEquals(url, response.get("url").getAsString());
		// the server sends it gzip-compressed; the cache holds the plain file
		File cached = new File(response.get("path").getAsString());
		assertEquals(new String(Files.readAllBytes(new File("src/test/resources/gameservers/resources/one.txt").toPath()), "UTF-8"),
				new String(Files.readAllBytes(cached.toPath()), "UTF-8"));

		// Same URL through the image entry point: the answer now comes from the cache with the
		// path the first call returned, so both entry points see the same cached file.
		ResourceCocos2dxToApp.API_RESOURCE_USE_IMAGE("res2", request(url));
		response = Engine.awaitReply("res2").json().getAsJsonObject("response");
		assertTrue(response.get("useCache").getAsBoolean());
		assertEquals(cached.getPath(), response.get("path").getAsString());

		// The repository is deleted with an empty argument, and this must remove the file cached
		// above.
		ResourceCocos2dxToApp.API_RESOURCE_DELETE_REPOSITORY("res3", "");
		assertEquals(200, Engine.awaitReply("res3").json().get("resCode").getAsInt());
		assertFalse(cached.exists());
	}

	@Test
	public void failedDownloadAndBadRequestAnswer10004() throws Exception {
		// ten 404s, as many as the client's connections, leave none of them taken
		for (int i = 0; i < 10; i++) {
			// Each missing file must give result false and resCode 10004, and the answer must come
			// back on channel 1 like a success.
			ResourceCocos2dxToApp.API_RESOURCE_USE_RESOURCE("res4-" + i, request(mServer + "/resources/missing.txt"));
			Engine.Reply reply = Engine.awaitReply("res4-" + i);
			assertEquals(1, reply.channel);
			assertFalse(reply.json().get("result").getAsBoolean());
			assertEquals(10004, reply.json().get("resCode").getAsInt());
		}
		// A good request after the ten failures must still succeed; this is how the loop shows
		// that the failed downloads gave their connections back.
		ResourceCocos2dxToApp.API_RESOURCE_USE_RESOURCE("res6", request(mServer + "/resources/one.txt"));
		assertEquals(200, Engine.awaitReply("res6").json().get("resCode").getAsInt());

		// Hand-built JSON without useCache: the bridge must reject it with the error text below
		// instead of downloading.
		ResourceCocos2dxToApp.API_RESOURCE_USE_RESOURCE("res5", "{\"url\":\"" + mServer + "/resources/one.txt\"}");
		assertEquals("request json format error", Engine.awaitReply("res5").json().get("error").getAsString());
	}
}
