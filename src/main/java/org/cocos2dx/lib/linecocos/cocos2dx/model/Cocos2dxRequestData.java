package org.cocos2dx.lib.linecocos.cocos2dx.model;

/**
 * One request of the game: the key its reply goes back under and the request's value. A request
 * without a key has no one to answer.
 */
public class Cocos2dxRequestData {
	private final String key;
	private final String value;

	public Cocos2dxRequestData(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	/**
	 * A null or empty key asks for no reply.
	 */
	public boolean isRequireResponse() {
		return key != null && key.length() > 0;
	}
}
