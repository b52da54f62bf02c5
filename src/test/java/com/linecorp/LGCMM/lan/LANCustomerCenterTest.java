/*
 * Checks that LANCustomerCenter picks the document id and the block-popup string resources from
 * the language saved under LANGUAGE_TYPE_SETTING_KEY and from AppConfig's phase. The language
 * changes by writing that preference between assertions, and the phase by AppConfig.setup. Each
 * getter reads the current values, not ones cached at getInstance.
 */
package com.linecorp.LGCMM.lan;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.linecorp.LGCMM.R;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.lang.Phase;

import org.cocos2dx.lib.linecocos.utils.LCPrefUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LANCustomerCenterTest {

	@Test
	public void blockTextsAndDocumentFollowTheSavedLanguageAndThePhase() {
		Context context = RuntimeEnvironment.getApplication();
		LANCustomerCenter center = LANCustomerCenter.getInstance();

		// the settings' phase is alpha
		LCPrefUtil.getInstance().putString("LANGUAGE_TYPE_SETTING_KEY", "zh-Hant");
		assertEquals("10000359", center.getDocumentId());
		assertEquals("帳號使用受限", context.getString(center.getBlockTitleId()));
		assertEquals(R.string.block_user_error_tw, center.getBlockContentsId());
		assertEquals(R.string.block_user_customercenter_tw, center.getBlockToCustomerCenterBtnTitleId());

		// From here on the phase is RELEASE, so the ja document id is the one for that phase.
		AppConfig.setup(Phase.RELEASE, false, false, Phase.RELEASE);
		LCPrefUtil.getInstance().putString("LANGUAGE_TYPE_SETTING_KEY", "ja");
		assertEquals("10005976", center.getDocumentId());
		assertEquals("閉じる", context.getString(center.getBlockCloseBtnTitleId()));

		// "fr" has no entry of its own: the id falls back to "0", the title to the cheating
		// popup's, and the button text to the shared English string.
		LCPrefUtil.getInstance().putString("LANGUAGE_TYPE_SETTING_KEY", "fr");
		assertEquals("0", center.getDocumentId());
		assertEquals(R.string.cheating_popup_title, center.getBlockTitleId());
		assertEquals("Customer Support", context.getString(center.getBlockToCustomerCenterBtnTitleId()));
	}
}
