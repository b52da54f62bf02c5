package org.cocos2dx.lib.linecocos.cocos2dx;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import org.junit.Test;

public class NativeJsonResponseGeneratorTest {

	@Test
	public void successNestsJsonAndErrorCarriesCode() {
		JsonObject item = new JsonObject();
		item.addProperty("path", "/a");
		assertEquals("{\"result\":true,\"response\":{\"path\":\"/a\"},\"resCode\":200}",
				NativeJsonResponseGenerator.getSuccessJsonString(item, 200));
		assertEquals("{\"result\":true,\"response\":\"ok\"}", NativeJsonResponseGenerator.getSuccessJsonString("ok"));
		assertEquals("{\"result\":false,\"error\":\"bad\",\"resCode\":10004}",
				NativeJsonResponseGenerator.getErrJsonString("bad", 10004));
	}
}
