package org.cocos2dx.lib.linecocos.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.lib.linecocos.testing.Engine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppToCocos2dxTest {

	@Test
	public void repliesAndNeloCallsReachTheEngine() throws Exception {
		Engine.start();
		AppToCocos2dx.nativeResponse("k1", NativeJsonResponseGenerator.getSuccessJsonString(200), AppToCocos2dx.LC_API_RESPONSE);
		Engine.Reply reply = Engine.awaitReply("k1");
		assertEquals(1, reply.channel);
		assertEquals(200, reply.json().get("resCode").getAsInt());
		AppToCocos2dx.nativeNeloSetUserId("u1");
		assertTrue(Engine.lines().contains("[engine] neloSetUserId u1"));
	}
}
