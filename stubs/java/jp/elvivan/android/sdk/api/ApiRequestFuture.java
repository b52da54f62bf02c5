/*
 * Stand-in for the sign-in SDK's ApiRequestFuture: one API call and its outcome.
 */
package jp.elvivan.android.sdk.api;

public interface ApiRequestFuture<RO> {

    enum FutureStatus {
        PROCESSING, SUCCESS, FAILED
    }

    FutureStatus getStatus();

    RO getResponseObject();

    Throwable getCause();
}
