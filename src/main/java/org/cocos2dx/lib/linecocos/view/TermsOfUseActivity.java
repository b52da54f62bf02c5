/*
 * Shows the terms layout and finishes through answer: RESULT_OK from the agree button,
 * RESULT_CANCELED from decline. Either way the two string extras of the starting intent are copied
 * into the result.
 */
package org.cocos2dx.lib.linecocos.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.linecorp.LGCMM.R;

/**
 * Shows the terms of use before a sign-up. Agreeing returns RESULT_OK, declining RESULT_CANCELED;
 * both hand back the request's intent_cocos2dx_key and intent_cocos2dx_value extras.
 */
public class TermsOfUseActivity extends Activity {

	private static final String KEY = "intent_cocos2dx_key";
	private static final String VALUE = "intent_cocos2dx_value";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_of_use);
		findViewById(R.id.terms_agree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(RESULT_OK);
			}
		});
		findViewById(R.id.terms_decline).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(RESULT_CANCELED);
			}
		});
	}

	private void answer(int resultCode) {
		Intent data = new Intent();
		// A missing extra in the starting intent is read as null and handed back as null.
		data.putExtra(KEY, getIntent().getStringExtra(KEY));
		data.putExtra(VALUE, getIntent().getStringExtra(VALUE));
		// setResult has to come before finish for the caller to receive this code and data.
		setResult(resultCode, data);
		finish();
	}
}
