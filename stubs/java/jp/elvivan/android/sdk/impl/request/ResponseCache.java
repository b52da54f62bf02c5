/*
 * Stand-in for the sign-in SDK's ResponseCache: where earlier answers may be kept.
 */
package jp.elvivan.android.sdk.impl.request;

public interface ResponseCache {

    boolean isEnabled();

    CachedResponse get(String cacheKey);
}
