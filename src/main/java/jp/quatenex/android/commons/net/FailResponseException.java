package jp.quatenex.android.commons.net;

/**
 * Thrown when a server answers with a status outside 200 to 299.
 */
public class FailResponseException extends Exception {

	private static final long serialVersionUID = 1L;

	public FailResponseException(int status) {
		// e.g. status 404 gives the message "HTTP status 404".
		super("HTTP status " + status);
	}
}
