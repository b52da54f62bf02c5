/*
 * Plain JUnit tests, without Robolectric, for the least-recently-used bounded map, cookie joining,
 * the named single-thread work queue, and saving a file again after a write that broke off.
 */
package org.cocos2dx.lib.linecocos.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void boundedCacheMapEvictsLeastRecentlyUsed() {
		final List<String> evicted = new ArrayList<String>();
		// Capacity 2, with an eviction hook that records key=value.
		BoundedCacheMap<String, Integer> map = new BoundedCacheMap<String, Integer>(2) {
			@Override
			public void onRemoveForKeepBound(String key, Integer value) {
				evicted.add(key + "=" + value);
			}
		};
		map.put("a", 1);
		map.put("b", 2);
		// Reading a makes b the least recently used, so putting c evicts b, not a.
		map.get("a");
		map.put("c", 3);
		assertEquals(Collections.singletonList("b=2"), evicted);
		assertNull(map.get("b"));
		// remove returns the stored value, and after that the key is gone.
		assertEquals(Integer.valueOf(1), map.remove("a"));
		assertNull(map.get("a"));
	}

	@Test
	public void cookieListJoinsPairsAndAnswersEmptyForUnknown() {
		CookieList cookies = new CookieList();
		cookies.addCookieData("a", "1");
		cookies.addCookieData("b", "2");
		// Every pair ends with "; ", the last one too; an unknown name gives an empty string, not
		// null.
		assertEquals("a=1; b=2; ", cookies.toString());
		assertEquals("2", cookies.getCookieValue("b"));
		assertEquals("", cookies.getCookieValue("c"));
	}

	@Test
	public void singleQueueWorkThreadRunsWorksInOrder() throws Exception {
		final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
		final CountDownLatch done = new CountDownLatch(5);
		for (int i = 0; i < 5; i++) {
			final int n = i;
			// Five tasks on one queue name must run in the order they were added.
			SingleQueueWorkThread.addWorkAndRun("test-queue", new Runnable() {
				public void run() {
					order.add(n);
					done.countDown();
				}
			});
		}
		// Waits for all five before checking the order; the list is synchronized because the
		// queue's thread writes to it.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(java.util.Arrays.asList(0, 1, 2, 3, 4), order);
	}

	@Test
	public void saveFileWritesAgainAfterAWriteThatBrokeOff() throws Exception {
		// A path inside a directory that does not exist yet, next to the temp file, so saveFile
		// must create the directory.
		File target = new File(File.createTempFile("save", ".dir").getPath() + "-target/one.txt");
		InputStream broken = new InputStream() {
			private int mRead;

			@Override
			public int read() throws IOException {
				// Two bytes, then a reset.
				if (mRead++ < 2) {
					return 'o';
				}
				throw new IOException("connection reset");
			}
		};
		try {
			FileUtils.saveFile(broken, target.getPath());
		} catch (IOException expected) {
		}
		// The second save must replace whatever the broken one left, so the file reads exactly
		// one.
		FileUtils.saveFile(new ByteArrayInputStream("one".getBytes("UTF-8")), target.getPath());
		assertEquals("one", FileUtils.toString(target));
	}
}
