/*
 * Listener that ApiClientImpl attaches to each new future when the cache is enabled, keeping the
 * request and cache together; on completion it checks for SUCCESS status and a non-null response
 * object.
 */
package jp.elvivan.android.sdk.impl.request;

import jp.elvivan.android.sdk.api.ApiRequestFuture;
import jp.elvivan.android.sdk.api.ApiRequestFuture.FutureStatus;
import jp.elvivan.android.sdk.api.ApiRequestFutureListener;

final class CacheStoreListener<RO> implements
        ApiRequestFutureListener<RO> {

    private final ApiRequest request;

    private final ResponseCache cache;

    CacheStoreListener(ApiRequest request, ResponseCache cache) {
        this.request = request;
        this.cache = cache;
    }

    @Override
    public final void requestComplete(ApiRequestFuture<RO> future) {
        if (future.getStatus() == FutureStatus.SUCCESS) {
            if (future.getResponseObject() != null) {
                // successful responses are not stored in the cache
            }
        }
    }

}
