package com.linecorp.game.guestlogin.android.http;

import com.linecorp.game.authadapter.android.http.domain.HttpReqParams;
import com.linecorp.game.authadapter.android.http.domain.HttpResData;

/**
 * Sends the guest login's requests and waits for the answer.
 */
public interface HttpManager {

	/** POSTs req to url (over TLS when ssl); timeout in seconds, 0 for the default. */
	HttpResData httpCallWithPOST(String url, boolean ssl, int timeout, HttpReqParams req);
}
