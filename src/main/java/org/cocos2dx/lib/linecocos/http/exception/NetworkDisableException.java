package org.cocos2dx.lib.linecocos.http.exception;

/**
 * The network could not be reached: wraps the I/O failure of a request.
 */
public class NetworkDisableException extends Exception {
    private static final long serialVersionUID = 1L;

    public NetworkDisableException(Throwable cause) {
        // The cause holds the original I/O failure.
        super(cause);
    }
}
