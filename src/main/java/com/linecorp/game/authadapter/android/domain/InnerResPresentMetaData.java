package com.linecorp.game.authadapter.android.domain;

/**
 * The present meta API's answer inside a merged response.
 */
public class InnerResPresentMetaData<T> {

	private double statusCode;
	/**
	 * T is the type data is read into; statusCode stays a double regardless.
	 */
	private T data;

	public double getStatusCode() {
		return statusCode;
	}

	public T getData() {
		return data;
	}
}
