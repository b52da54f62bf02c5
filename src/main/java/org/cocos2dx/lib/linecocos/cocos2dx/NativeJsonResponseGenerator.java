/*
 * Builds the JSON replies that the bridge classes send back to the script side in two shapes:
 * success objects with "result" true, and error objects with "result" false plus an "error"
 * message. Each overload creates a fresh JsonObject and adds keys in a fixed order. The String
 * variants then serialize it through the shared Gson held by GsonInstance, while the
 * getSuccessJsonObj variants return it unserialized so a caller can add more fields. An int
 * argument always lands under "resCode", and a payload lands under "response".
 */
package org.cocos2dx.lib.linecocos.cocos2dx;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.cocos2dx.lib.linecocos.utils.GsonInstance;

public class NativeJsonResponseGenerator
{
	/**
	 * The smallest reply, serialized as {"result":true}.
	 */
	public static String getSuccessJsonString()
	{
		JsonObject response = null;
		response = new JsonObject();
		response.addProperty("result", true);
		return GsonInstance.getInstance().getGson().toJson(response);
	}

	/**
	 * Adds only the code, so 200 gives {"result":true,"resCode":200}.
	 */
	public static String getSuccessJsonString(int resCode)
	{
		JsonObject response = null;
		response = new JsonObject();
		response.addProperty("result", true);
		response.addProperty("resCode", resCode);
		return GsonInstance.getInstance().getGson().toJson(response);
	}

	/**
	 * Returned unserialized; the payload overloads below start from this object and add their own
	 * keys.
	 */
	public static JsonObject getSuccessJsonObj()
	{
		JsonObject response = null;
		response = new JsonObject();
		response.addProperty("result", true);
		return response;
	}

	public static JsonObject getSuccessJsonObj(int resCode)
	{
		JsonObject response = null;
		response = new JsonObject();
		response.addProperty("result", true);
		response.addProperty("resCode", resCode);
		return response;
	}

	/**
	 * Gson keeps insertion order, so getSuccessJsonString("ok") gives
	 * {"result":true,"response":"ok"}.
	 */
	public static String getSuccessJsonString(String item)
	{
		JsonObject response = null;
		response = getSuccessJsonObj();
		response.addProperty("response", item);
		return GsonInstance.getInstance().getGson().toJson(response);
    }

	/**
	 * Key order is result, response, resCode, so ("ok", 200) gives
	 * {"result":true,"response":"ok","resCode":200}.
	 */
	public static String getSuccessJsonString(String item, int resCode)
	{
		JsonObject response = null;
		response = getSuccessJsonObj();
		response.addProperty("response", item);
		response.addProperty("resCode", resCode);
		return GsonInstance.getInstance().getGson().toJson(response);
    }

	/**
	 * The element is nested as it is, so an object or array payload becomes a nested JSON value
	 * rather than a quoted string.
	 */
	public static String getSuccessJsonString(JsonElement item)
	{
		JsonObject response = null;
		response = getSuccessJsonObj();
		response.add("response", item);
		return GsonInstance.getInstance().getGson().toJson(response);
    }

	public static String getSuccessJsonString(JsonElement item, int resCode)
	{
		JsonObject response = null;
		response = getSuccessJsonObj();
		response.add("response", item);
		response.addProperty("resCode", resCode);
		return GsonInstance.getInstance().getGson().toJson(response);
    }

	public static String getSuccessJsonString(boolean item)
	{
		JsonObject response = null;
		response = getSuccessJsonObj();
		response.addProperty("response", item);
		return GsonInstance.getInstance().getGson().toJson(response);
    }

	public static String getSuccessJsonString(boolean item, int resCode)
	{
		JsonObject response = null;
		response = getSuccessJsonObj();
		response.addProperty("response", item);
		response.addProperty("resCode", resCode);
		return GsonInstance.getInstance().getGson().toJson(response);
    }

	/**
	 * Number, Boolean and Character payloads go in as JSON primitives, and a Character is written
	 * as a one-character string.
	 */
	public static String getSuccessJsonString(Number item)
	{
		JsonObject response = null;
		response = getSuccessJsonObj();
		response.addProperty("response", item);
		return GsonInstance.getInstance().getGson().toJson(response);
    }

	public static String getSuccessJsonString(Number item, int resCode)
	{
		JsonObject response = null;
		response = getSuccessJsonObj();
		response.addProperty("response", item);
		response.addProperty("resCode", resCode);
		return GsonInstance.getInstance().getGson().toJson(response);
    }

	public static String getSuccessJsonString(Character item)
	{
		JsonObject response = null;
		response = getSuccessJsonObj();
		response.addProperty("response", item);
		return GsonInstance.getInstance().getGson().toJson(response);
    }

	public static String getSuccessJsonString(Character item, int resCode)
	{
		JsonObject response = null;
		response = getSuccessJsonObj();
		response.addProperty("response", item);
		response.addProperty("resCode", resCode);
		return GsonInstance.getInstance().getGson().toJson(response);
    }

	/**
	 * A null errMsg is stored as JSON null, and whether that key then appears depends on how the
	 * shared Gson writes nulls.
	 */
	public static String getErrJsonString(String errMsg)
	{
		JsonObject response = null;
		response = new JsonObject();
		response.addProperty("result", false);
		response.addProperty("error", errMsg);
		return GsonInstance.getInstance().getGson().toJson(response);
	}

	/**
	 * Same shape as the one-argument form with "resCode" appended last, so ("bad", 500) gives
	 * {"result":false,"error":"bad","resCode":500}.
	 */
	public static String getErrJsonString(String errMsg, int resCode)
	{
		JsonObject response = null;
		response = new JsonObject();
		response.addProperty("result", false);
		response.addProperty("error", errMsg);
		response.addProperty("resCode", resCode);
		return GsonInstance.getInstance().getGson().toJson(response);
	}
}
