package org.cocos2dx.lib.linecocos.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.robolectric.RuntimeEnvironment;

import stubs.gameservers.GameServers;

/**
 * Test side of the engine stand-in: loads its native library as the engine process has it, keeps
 * the lines it prints, and starts the game-servers stand-in at the app's settings.
 */
public final class Engine {

	/** One reply the engine got: "[engine] response CHANNEL KEY VALUE". */
	public static final class Reply {
		public final int channel;
		public final String key;
		public final String value;

		Reply(int channel, String key, String value) {
			this.channel = channel;
			this.key = key;
			this.value = value;
		}

		public JsonObject json() {
			return JsonParser.parseString(value).getAsJsonObject();
		}
	}

	private static final List<String> sLines = new ArrayList<String>();
	private static PrintStream sOriginal;

	private Engine() {
	}

	/** Loads the engine library, starts keeping its lines (dropping earlier ones) and the servers. */
	public static synchronized void start() throws Exception {
		Cocos2dxActivity.loadNativeLibrary();
		// Replace System.out only once: a second tee would wrap the first, and every line would be
		// kept twice.
		if (sOriginal == null) {
			sOriginal = System.out;
			// Autoflush on, and UTF-8 to match how LineTee decodes each line.
			System.setOut(new PrintStream(new LineTee(sOriginal), true, "UTF-8"));
		}
		// Lines from an earlier start are dropped, so awaitReply sees only this run's lines.
		synchronized (sLines) {
			sLines.clear();
		}
		startServers();
	}

	public static GameServers startServers() throws Exception {
		android.content.Context c = RuntimeEnvironment.getApplication();
		// The path is relative to the working directory; without that folder the servers get null.
		File data = new File("src/test/resources/gameservers");
		return GameServers.start(c.getString(com.linecorp.LGCMM.R.string.setting_server_url),
				c.getString(com.linecorp.LGCMM.R.string.setting_secure_server_url), data.isDirectory() ? data : null);
	}

	/** The engine's lines so far. */
	public static List<String> lines() {
		synchronized (sLines) {
			return new ArrayList<String>(sLines);
		}
	}

	/** Runs the main looper until the engine got a reply for key (10 s at most). */
	public static Reply awaitReply(String key) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Runs the work posted to the main thread first, so that replies it triggers get
			// printed.
			shadowOf(Looper.getMainLooper()).idle();
			for (String line : lines()) {
				// Limit 5 keeps spaces in the value: "[engine] response 2 login {"a": 1}" gives
				// channel 2 and value {"a": 1}.
				String[] parts = line.split(" ", 5);
				// The earliest matching line wins, so an older reply for the same key is returned
				// again.
				if (parts.length >= 4 && parts[1].equals("response") && parts[3].equals(key)) {
					// A channel that is not a number throws NumberFormatException.
					return new Reply(Integer.parseInt(parts[2]), key, parts.length > 4 ? parts[4] : "");
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no reply for " + key + " in " + lines());
	}

	/** Forwards to the real output and keeps each whole line the engine printed. */
	private static final class LineTee extends OutputStream {
		private final PrintStream mOut;
		private final java.io.ByteArrayOutputStream mLine = new java.io.ByteArrayOutputStream();

		LineTee(PrintStream out) {
			mOut = out;
		}

		@Override
		public synchronized void write(int b) {
			mOut.write(b);
			// A line is decoded only once it is whole, so a multi-byte character split across
			// writes still decodes; text after the last newline is never kept.
			if (b == '\n') {
				String line = new String(mLine.toByteArray(), StandardCharsets.UTF_8);
				mLine.reset();
				if (line.startsWith("[engine] ")) {
					synchronized (sLines) {
						sLines.add(line);
					}
				}
			} else {
				mLine.write(b);
			}
		}
	}
}
