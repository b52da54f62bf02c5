/*
 * A notice board screen that adds a close button and a localized header, and tells the Cocos2d-x
 * side when it closes. It extends the shared NoticeBoardActivity, which supplies boardInfo.
 * addHeader overrides that class's header hook and picks the title from the configured language
 * and the board category. onCreate wires the close button, which only finishes the activity;
 * onDestroy then sends the closed message.
 */
package com.linecorp.LGCMM.lan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.LGCMM.R;

import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.board.NoticeBoardActivity;

import org.cocos2dx.lib.linecocos.cocos2dx.AppToCocos2dx;

public class LANBaseActivity extends NoticeBoardActivity implements View.OnClickListener {

	
	private ImageView mCloseBtn;
	
	/**
	 * Header titles for each supported language and category; the un-suffixed pair is the English
	 * fallback.
	 */
	private final String TITLE_NOTICE = "Notices";
	private final String TITLE_HELP = "Help";
	private final String TITLE_NOTICE_JA = "お知らせ";
	private final String TITLE_HELP_JA = "ヘルプ";
	private final String TITLE_NOTICE_KO = "공지사항";
	private final String TITLE_HELP_KO = "도움말";
	private final String TITLE_NOTICE_TH = "สังเกตเห็น";
	private final String TITLE_HELP_TH = "ช่วย";
	private final String TITLE_NOTICE_ZH = "公告";
	private final String TITLE_HELP_ZH = "說明";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Relies on the layout set up by the parent's onCreate to contain navi_closed.
	    mCloseBtn = (ImageView)findViewById(R.id.navi_closed);
	    mCloseBtn.setOnClickListener(this);
    }
	
	@Override
	public void addHeader(LinearLayout aParentlayout) {
		// The title is chosen first by language, then by category. An unknown language uses the
		// English titles, and a category that is neither notice nor help keeps "NOTICE". For
		// example, ko with help gives 도움말.
		String category = boardInfo.category;
		String headerText = "NOTICE";

		String language = LineNoticeConfig.getLanguage();
		if (language.equals("ja")) {
			if(category.equals("notice")) {
				headerText = TITLE_NOTICE_JA;
			}else if(category.equals("help")) {
				headerText = TITLE_HELP_JA;
			}
		}else if (language.equals("ko")) {
			if(category.equals("notice")) {
				headerText = TITLE_NOTICE_KO;
			}else if(category.equals("help")) {
				headerText = TITLE_HELP_KO;
			}
		}else if (language.equals("th")) {
			if(category.equals("notice")) {
				headerText = TITLE_NOTICE_TH;
			}else if(category.equals("help")) {
				headerText = TITLE_HELP_TH;
			}
		}else if (language.equals("zh-Hant")) {
			if(category.equals("notice")) {
				headerText = TITLE_NOTICE_ZH;
			}else if(category.equals("help")) {
				headerText = TITLE_HELP_ZH;
			}
		}else {
			if(category.equals("notice")) {
				headerText = TITLE_NOTICE;
			}else if(category.equals("help")) {
				headerText = TITLE_HELP;
			}
		}

		LayoutInflater inflator = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The header is inflated with no parent and then added with layoutParam, so it fills the
		// width and wraps its height whatever the XML root declares.
		LinearLayout headerLayout = (LinearLayout) inflator.inflate(R.layout.lan_board_header, null);

		aParentlayout.addView(headerLayout, layoutParam);

		TextView headerTextView = (TextView) headerLayout.findViewById(R.id.lan_header_title);
		if (headerTextView != null) {
			headerTextView.setText(headerText);
		}
	}

	@Override
	protected void onDestroy() {
		// The message is sent before super.onDestroy, so the game hears about the close while the
		// activity is still tearing down.
		AppToCocos2dx.nativeResponse("LanWebViewClosed", "Noti from native : LanWebView has closed!", AppToCocos2dx.LC_APP_TO_COCOS_PUSH);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_closed:
	        finish();		
			break;

		default:
			break;
		}
	}
}
