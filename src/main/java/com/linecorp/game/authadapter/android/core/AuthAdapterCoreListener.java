package com.linecorp.game.authadapter.android.core;

/**
 * Receives AuthAdapterCore's answers on the main thread.
 */
public interface AuthAdapterCoreListener {

	/** The verify result: code 0 with the game token, else the error code and message. */
	void onAuthAdapterAsyncComplete(long code, String message, String gameToken);

	/** The merged request's result: code 0 with the merged JSON, else the code and the cached JSON. */
	void onMergeAsyncComplete(long code, String message, String txid, String data);
}
