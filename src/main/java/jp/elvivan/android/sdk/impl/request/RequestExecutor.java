/*
 * Performs a request and completes the given future.
 */
package jp.elvivan.android.sdk.impl.request;

public interface RequestExecutor {

    <RO> void execute(ApiRequest request, ResponseFuture<RO> future);

}
