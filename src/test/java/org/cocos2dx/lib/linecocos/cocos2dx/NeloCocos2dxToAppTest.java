/*
 * Checks NeloCocos2dxToApp.API_NELO_SEND. A complete entry is logged under tag NeloLog and
 * answered with result true on channel 1, while an unknown level or a missing field is answered on
 * channel 0 with result false and an error text.
 */
package org.cocos2dx.lib.linecocos.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.cocos2dx.lib.linecocos.testing.Engine;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NeloCocos2dxToAppTest {

	@Before
	public void setUp() throws Exception {
		Engine.start();
	}

	@Test
	public void sendsTheEntryToNelo() throws Exception {
		NeloCocos2dxToApp.API_NELO_SEND("nelo1", "{\"API_NELO_PARAM_ERROR_LEVEL\":\"error\",\"API_NELO_PARAM_ERROR_CODE\":\"E42\","
				+ "\"API_NELO_PARAM_ERROR_MESSAGE\":\"texture lost\",\"API_NELO_PARAM_ERROR_LOCATION\":\"Scene::load\"}");
		Engine.Reply reply = Engine.awaitReply("nelo1");
		assertEquals(1, reply.channel);
		assertTrue(reply.json().get("result").getAsBoolean());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("NeloLog");
		String entry = logs.get(logs.size() - 1).msg;
		// The level is upper-cased: "error" in the request starts the logged line as "ERROR",
		// followed by the code, message and location.
		assertTrue(entry, entry.startsWith("ERROR") && entry.contains("E42") && entry.contains("texture lost") && entry.contains("Scene::load"));
	}

	@Test
	public void refusesAnUnknownLevelOrAMissingField() throws Exception {
		// This entry also lacks a location, yet the reply names the unknown level.
		NeloCocos2dxToApp.API_NELO_SEND("nelo2", "{\"API_NELO_PARAM_ERROR_LEVEL\":\"verbose\",\"API_NELO_PARAM_ERROR_CODE\":\"1\","
				+ "\"API_NELO_PARAM_ERROR_MESSAGE\":\"m\"}");
		Engine.Reply reply = Engine.awaitReply("nelo2");
		assertEquals(0, reply.channel);
		assertFalse(reply.json().get("result").getAsBoolean());
		// The reported level is upper-cased, so "verbose" comes back as VERBOSE.
		assertEquals("Unknown error level : VERBOSE", reply.json().get("error").getAsString());

		// Only a level is given, so reading the other fields fails with an error starting "json
		// get exception".
		NeloCocos2dxToApp.API_NELO_SEND("nelo3", "{\"API_NELO_PARAM_ERROR_LEVEL\":\"info\"}");
		reply = Engine.awaitReply("nelo3");
		assertEquals(0, reply.channel);
		assertTrue(reply.json().get("error").getAsString().startsWith("json get exception"));
	}
}
