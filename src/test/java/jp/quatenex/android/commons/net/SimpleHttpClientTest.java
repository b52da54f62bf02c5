/*
 * Runs SimpleHttpClient against a local HttpServer whose /echo handler writes back the request's
 * method, raw query, body and X-Test header. Each assert therefore shows exactly what the client
 * sent. A fresh server is started before each test and stopped after it. Paths with no context,
 * such as /missing, get the server's 404.
 */
package jp.quatenex.android.commons.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpleHttpClientTest {

	private HttpServer server;
	private String base;

	/** /echo answers "METHOD QUERY BODY X-TEST", gzip-encoded when asked for gzip. */
	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and base is built from the port actually bound
		// after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 10);
		server.createContext("/echo", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) {
				in.transferTo(body);
			}
			// Worked example: a GET with no body and header "h1" yields "GET a=x+y&b=1" + " " + ""
			// + " " + "h1", hence two spaces before h1. A missing query or header prints as null.
			String text = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
					+ body.toString("UTF-8") + " " + exchange.getRequestHeaders().getFirst("X-Test");
			byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
			String encoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
			// The reply is gzipped only when the request names gzip in Accept-Encoding. In that
			// case, readable text in the asserts means the client inflated the body.
			if (encoding != null && encoding.contains("gzip")) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
					gz.write(bytes);
				}
				bytes = zipped.toByteArray();
				exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			// The length sent is that of the bytes written, so it is the compressed size when
			// gzipped.
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void sendsGetAndPostAndReadsGzipBodyAsText() throws Exception {
		SimpleHttpClient client = new SimpleHttpClient("test-agent");
		try {
			HeaderList headers = new HeaderList(1);
			headers.add("X-Test", "h1");
			NameValuePairList params = new NameValuePairList(2);
			params.add("a", "x y");
			params.add("b", "1");
			// The space in "x y" is form-encoded as "+", and the pairs are joined with "&" into
			// the query.
			assertEquals("GET a=x+y&b=1  h1", client.getText(base + "/echo", headers, params));
			// The pairs are appended after the URL's own query "q=1" with "&". No headers are
			// passed, so X-Test echoes null.
			assertEquals("GET q=1&a=x+y&b=1  null", client.getText(base + "/echo?q=1", params));
			// POST carries the pairs as the body, so the raw query echoes null.
			assertEquals("POST null a=x+y&b=1 null", client.postText(base + "/echo", params));
		} finally {
			client.close();
		}
	}

	@Test
	public void failStatusRaisesFailResponseException() throws Exception {
		// With these two flags, a non-success status comes back as FailResponseException, whose
		// message names the status code.
		SimpleHttpClient client = new SimpleHttpClient("test-agent", false, true);
		try {
			client.getText(base + "/missing");
			fail();
		} catch (FailResponseException e) {
			assertEquals("HTTP status 404", e.getMessage());
		} finally {
			client.close();
		}
	}
}
