/*
 * Runnable that ApiClientImpl schedules once per new future. It first tries the client's cache
 * under the key, falls back to the transport on a miss, and removes the key from the client's
 * in-flight map in every path.
 */
package jp.elvivan.android.sdk.impl.request;

final class RequestTask<RO> implements Runnable {

    final ApiClientImpl client;

    private final String cacheKey;

    private final ApiRequest request;

    private final ResponseFuture<RO> future;

    RequestTask(ApiClientImpl client, String cacheKey, ApiRequest request,
            ResponseFuture<RO> future) {
        this.client = client;
        this.cacheKey = cacheKey;
        this.request = request;
        this.future = future;
    }

    @Override
    public final void run() {
        try {
            try {
                ResponseCache cache = client.getCache();
                CachedResponse cachedResponse = null;
                if (cache != null && cache.isEnabled()) {
                    cachedResponse = cache.get(cacheKey);
                }
                // A cached entry whose response is null counts as a miss.
                if (cachedResponse != null && cachedResponse.responseObject != null) {
                    future.setResponseObject((RO) cachedResponse.responseObject);
                    return;
                }
            } catch (Throwable e) {
                // a failed cache lookup falls through to the real request
            }
            try {
                client.transport.execute(request, future);
            } catch (Throwable e) {
                // Transport failures complete the future with the exception, so callers that
                // joined it still get a result.
                future.setException(e);
            }
        } finally {
            // Runs on a cache hit, on success and on failure alike, including the early return
            // after a hit.
            client.removeFuture(cacheKey);
        }

    }

}
