package org.cocos2dx.lib.linecocos.webview.model;

/**
 * The web page the game asks to show: read by Gson from the request's JSON.
 */
public class WebViewModel {
	/**
	 * Gson fills these without setters. A key missing from the JSON leaves its field null.
	 */
	private String url;
	private String title;
	private String type;

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}
}
