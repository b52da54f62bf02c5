/*
 * Exercises LitmusModule's device checks, plus parts of the Logger and ZipSigner classes, under
 * Robolectric. Each test starts Engine and builds a module on a fresh activity. The module gets a
 * ForceExitListener that records every call into exits, and it is resumed before any check is
 * requested by key. Replies are read back through Engine, and the exits list shows whether a check
 * ended in a forced exit.
 */
package org.cocos2dx.lib.linecocos.activity.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.linecorp.mobilesec.litmus.Logger;
import com.linecorp.mobilesec.litmus.ZipSigner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.linecocos.cocos2dx.handler.ForceExitListener;
import org.cocos2dx.lib.linecocos.testing.Engine;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class LitmusModuleTest {

	/**
	 * Gets one entry per force-exit callback: "exit" for the no-argument call, and the title for
	 * the three-argument call. Tests check its size or its printed contents.
	 */
	private final List<String> exits = new ArrayList<String>();
	private LitmusModule module;

	@Before
	public void setUp() throws Exception {
		Engine.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		module = new LitmusModule(activity, new ForceExitListener() {
			@Override
			public void onForceExit() {
				exits.add("exit");
			}

			@Override
			public void onForceExit(String title, String description, String btnLabel) {
				exits.add(title);
			}
		});
		module.onResume();
	}

	@Test
	public void theCheckWithoutAKeyAnswersNothing() throws Exception {
		module.setBoyAndGoToClub("");
		// the checks run in order: once the keyed one answered, the one without a key has run
		module.setBoyAndGoToClub("litmus-1");
		Engine.awaitReply("litmus-1");
		// A reply line has the form "response 0 <key> ", so an empty key would show as "response
		// 0" followed by two spaces. No such line may exist.
		for (String line : Engine.lines()) {
			assertFalse(line, line.startsWith("[engine] response 0  "));
		}
		assertEquals(0, exits.size());
	}

	@Test
	public void detectionReachesForceExit() throws Exception {
		// With these build tags the test expects the root check to report true, which the next
		// assertion reads from the reply.
		ShadowBuild.setTags("test-keys");
		module.setBoyAndGoToClub("litmus-2");

		assertTrue(Engine.awaitReply("litmus-2").json().getAsJsonObject("response").get("root").getAsBoolean());
		// Draining the main looper lets any queued force-exit call run before exits is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[exit]", exits.toString());
	}

	@Test
	public void loggingTakesAListLeftOut() {
		// There is no assertion here: the test only shows that Logging accepts a mutable list of
		// detected items with null for the last two arguments and does not throw.
		Logger.Logging(RuntimeEnvironment.getApplication(), Logger.CHECK_ROOT, new ArrayList<String>(List.of("su")), null, null);
	}

	@Test
	public void idWithoutPhoneStatePermission() {
		Context context = RuntimeEnvironment.getApplication();
		// With the phone-state permission denied, getID is still expected to return a non-null id.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		assertNotNull(Logger.getID(context));
	}

	@Test
	public void zipMatchLooksPastAnEntryThatDoesNotMatch() throws Exception {
		File zip = File.createTempFile("signed", ".zip");
		zip.deleteOnExit();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			// The manifest records a digest only for b.txt. Because a.txt is written before b.txt,
			// the search has to pass an entry that does not match before it reaches one that does.
			out.write("Manifest-Version: 1.0\n\nName: b.txt\nSHA1-Digest: recorded\n\n".getBytes());
			out.putNextEntry(new ZipEntry("a.txt"));
			out.write('a');
			out.putNextEntry(new ZipEntry("b.txt"));
			out.write('b');
		}
		// Maps each entry name to a map of digest to result. a.txt's only digest is "other", which
		// the manifest never names, and b.txt's digest "recorded" matches the manifest and maps to
		// 2, the expected result.
		HashMap<String, HashMap<String, Integer>> digests = new HashMap<>();
		digests.put("a.txt", new HashMap<>(Map.of("other", 1)));
		digests.put("b.txt", new HashMap<>(Map.of("recorded", 2)));
		assertEquals(Integer.valueOf(2), ZipSigner.findZipMatch(zip.getPath(), digests));
	}
}
