package org.cocos2dx.lib.linecocos.line;

import com.linecorp.LGCMM.R;

import org.cocos2dx.lib.linecocos.LineCocosApplication;

/**
 * The app's identity towards the sign-in service: its channel id, from the build's settings.
 */
public class LineAuthAPI {
	private static final LineAuthAPI mInstance = new LineAuthAPI();

	private LineAuthAPI() {
	}

	public static LineAuthAPI getInstance() {
		return mInstance;
	}

	public String getAppId() {
		// Read from the resources on every call. Works only once the application has been created.
		return LineCocosApplication.getContext().getString(R.string.setting_line_channel_id);
	}
}
