/*
 * Stand-in for the sign-in SDK's ApiRequestFutureListener.
 */
package jp.elvivan.android.sdk.api;

public interface ApiRequestFutureListener<RO> {

    void requestComplete(ApiRequestFuture<RO> future);
}
