/*
 * Stand-in for the sign-in SDK's CachedResponse: one kept answer.
 */
package jp.elvivan.android.sdk.impl.request;

public final class CachedResponse {

    public final Object responseObject;

    public CachedResponse(Object responseObject) {
        this.responseObject = responseObject;
    }
}
