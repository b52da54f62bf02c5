/*
 * Holds the verify answer: a transaction id, an integer status code and message, and data of the
 * caller's type T, read only through getters.
 */
package com.linecorp.game.authadapter.android.domain;

/**
 * The verify answer.
 */
public class ResGetVerify<T> {

	private String txid;
	private int statusCode;
	private String statusMessage;
	private T data;

	public String getTxid() {
		return txid;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public T getData() {
		return data;
	}
}
