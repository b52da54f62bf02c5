package com.linecorp.game.authadapter.android.domain;

/**
 * The present meta request: one content, or all without an id.
 */
public class ReqPresentMeta extends ReqBase {

	/**
	 * No setter here, so it stays null, asking for all contents, unless filled by reflection.
	 */
	private String contentId;

	public String getContentId() {
		return contentId;
	}
}
