/*
 * Implements the client API by turning each call into an ApiRequest and passing it to submit,
 * which merges identical in-flight requests onto one ResponseFuture. The key from RequestCacheKeys
 * picks the shared entry in the futures map. Only the caller that creates an entry schedules a
 * RequestTask on the thread pool, and that task calls removeFuture when it ends, so the next
 * identical call starts afresh. RequestTask reads getCache and the transport field from this
 * object, so the cache check and the network call both run off the caller's thread.
 */
package jp.elvivan.android.sdk.impl.request;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import jp.elvivan.android.sdk.impl.request.executor.DefaultRequestExecutor;
import jp.elvivan.android.sdk.api.ApiClient;
import jp.elvivan.android.sdk.api.ApiRequestFuture;
import jp.elvivan.android.sdk.api.ApiRequestFutureListener;
import jp.elvivan.android.sdk.api.ApiType;
import jp.elvivan.android.sdk.model.AccessToken;
import jp.elvivan.android.sdk.model.GroupMembers;
import jp.elvivan.android.sdk.model.Groups;
import jp.elvivan.android.sdk.model.Otp;
import jp.elvivan.android.sdk.model.PostEventResult;
import jp.elvivan.android.sdk.model.Profile;
import jp.elvivan.android.sdk.model.Users;

public final class ApiClientImpl implements ApiClient {

    /**
     * In-flight futures by cache key, guarded by this object's monitor in submit and removeFuture
     * because HashMap is not thread-safe; an entry lives from the first submit of a key until its
     * RequestTask finishes.
     */
    private final Map<String, ResponseFuture<?>> futures = new HashMap<String, ResponseFuture<?>>();

    /**
     * A cached pool creates threads as needed and reuses idle ones, so distinct requests run
     * concurrently with no fixed limit.
     */
    private final Executor executor = Executors.newCachedThreadPool();

    /**
     * Package-private so RequestTask can call it directly to perform the request and complete the
     * future.
     */
    final RequestExecutor transport = new DefaultRequestExecutor();

    private ResponseCache cache = null;

    // -------------------------------------------------------------------------
    // ApiClient Implements
    // -------------------------------------------------------------------------

    private <RO> ApiRequestFuture<RO> submit(ApiRequest request,
            ApiRequestFutureListener<RO> listener) {
        if (request == null) {
            throw new IllegalArgumentException("request is null.");
        }
        // The key decides which callers share a future.
        String cacheKey = RequestCacheKeys.toCacheKey(request);

        ResponseFuture<RO> future;
        boolean doRequest = false;
        // Lookup and insert share one lock so two threads submitting the same key at once cannot
        // both create a future and send the request twice.
        synchronized (this) {
            try {
                @SuppressWarnings("unchecked")
                ResponseFuture<RO> tempFuture = (ResponseFuture<RO>) futures
                        .get(cacheKey);
                future = tempFuture;
            } catch (Exception e) {
                future = null;
            }
            if (future == null) {
                future = new ResponseFuture<RO>();
                if (cache != null && cache.isEnabled()) {
                    future.addListener(new CacheStoreListener<RO>(request,
                            cache));
                }
                futures.put(cacheKey, future);
                doRequest = true;
            }
        }
        // Scheduling happens outside the lock so a slow executor does not block other submits;
        // only the thread that created the entry has doRequest set, so each entry gets exactly one
        // task.
        if (doRequest) {
            executor.execute(new RequestTask<RO>(this, cacheKey, request,
                    future));
        }
        // Listeners are added outside the lock, so for a fast request this can happen after the
        // future has already completed.
        if (listener != null) {
            future.addListener(listener);
        }
        return future;
    }

    public final ResponseCache getCache() {
        return cache;
    }

    /**
     * Called by RequestTask when its work ends; after this an identical submit creates a new
     * future and a new request instead of joining the old one.
     */
    final void removeFuture(String cacheKey) {
        synchronized (this) {
            futures.remove(cacheKey);
        }
    }

    @Override
    public final ApiRequestFuture<AccessToken> getAccessToken(
            String requestToken, String otp,
            ApiRequestFutureListener<AccessToken> listener) {
        // The GET_ACCESS_TOKEN key holds only the type, so concurrent calls with different tokens
        // or OTPs share whichever request started first.
        ApiRequest request = new ApiRequest(ApiType.GET_ACCESS_TOKEN);
        request.setRequestToken(requestToken);
        request.setOtp(otp);
        return submit(request, listener);
    }

    @Override
    public final ApiRequestFuture<Users> getFavoriteFriends(int start,
            int display, ApiRequestFutureListener<Users> listener) {
        ApiRequest request = new ApiRequest(ApiType.GET_FAVORITE_FRIENDS);
        // Start and display pass through unclamped and go into the key exactly as given.
        request.setStart(start);
        request.setDisplay(display);
        return submit(request, listener);
    }

    @Override
    public final ApiRequestFuture<Users> getFriends(int start, int display,
            ApiRequestFutureListener<Users> listener) {
        ApiRequest request = new ApiRequest(ApiType.GET_FRIENDS);
        request.setStart(start);
        request.setDisplay(display);
        return submit(request, listener);
    }

    /**
     * GET_PROFILES has no case in RequestCacheKeys, so each call gets a unique key and its own
     * request even for identical mids.
     */
    @Override
    public final ApiRequestFuture<Users> getFriends(String[] mids,
            ApiRequestFutureListener<Users> listener) {
        ApiRequest request = new ApiRequest(ApiType.GET_PROFILES);
        request.setMids(mids);
        return submit(request, listener);
    }

    @Override
    public final ApiRequestFuture<GroupMembers> getGroupMembers(
            String groupId, int start, int display,
            ApiRequestFutureListener<GroupMembers> listener) {
        ApiRequest request = new ApiRequest(ApiType.GET_GROUP_MEMBERS);
        request.setGroupId(groupId);
        // Start is raised to at least 1 and display kept within 1 to 500: start -3 becomes 1,
        // display 0 becomes 1, display 800 becomes 500. Clamping before submit means
        // getGroupMembers(g, 0, 20) shares a key with getGroupMembers(g, 1, 20).
        request.setStart((start > 0) ? start : 1);
        int displayCount = (display > 0) ? display : 1;
        request.setDisplay(displayCount > 500 ? 500 : displayCount);
        return submit(request, listener);
    }

    @Override
    public final ApiRequestFuture<Groups> getGroups(int start, int display,
            ApiRequestFutureListener<Groups> listener) {
        ApiRequest request = new ApiRequest(ApiType.GET_GROUPS);
        // Same clamping as getGroupMembers, so getGroups(0, 1000) is sent and keyed as start 1,
        // display 500.
        request.setStart((start > 0) ? start : 1);
        int displayCount = (display > 0) ? display : 1;
        request.setDisplay(displayCount > 500 ? 500 : displayCount);
        return submit(request, listener);
    }

    @Override
    public final ApiRequestFuture<Profile> getMyProfile(
            ApiRequestFutureListener<Profile> listener) {
        ApiRequest request = new ApiRequest(ApiType.GET_MY_PROFILE);
        return submit(request, listener);
    }

    @Override
    public final ApiRequestFuture<Otp> getOtp(
            ApiRequestFutureListener<Otp> listener) {
        ApiRequest request = new ApiRequest(ApiType.GET_OTP);
        return submit(request, listener);
    }

    @Override
    public final ApiRequestFuture<Users> getSameChannelFriend(int start,
            int display, ApiRequestFutureListener<Users> listener) {
        ApiRequest request = new ApiRequest(ApiType.GET_SAME_CHANNEL_FRIENDS);
        request.setStart(start);
        request.setDisplay(display);
        return submit(request, listener);
    }

    @Override
    public final ApiRequestFuture<String> logout(String logoutTarget,
            ApiRequestFutureListener<String> listener) {
        // The LOGOUT key ignores logoutTarget, so a second logout with another target while one is
        // in flight joins the first request and gets its result.
        ApiRequest request = new ApiRequest(ApiType.LOGOUT);
        request.setLogoutTarget(logoutTarget);
        return submit(request, listener);
    }

    /**
     * Returns a new future for every postEvent call because POST_EVENT falls to the unique-key
     * branch, so events are never merged.
     */
    @Override
    public final ApiRequestFuture<PostEventResult> postEvent(String[] toMid,
            int toChannel, String eventType, Map<String, Object> content,
            Map<String, Object> notificationMessage,
            ApiRequestFutureListener<PostEventResult> listener) {
        ApiRequest request = new ApiRequest(ApiType.POST_EVENT);
        request.setMids(toMid);
        request.setToChannel(toChannel);
        request.setPostEventType(eventType);
        request.setContent(content);
        request.setPush(notificationMessage);
        return submit(request, listener);
    }

    @Override
    public final ApiRequestFuture<String> uploadProfileImage(String filePath,
            ApiRequestFutureListener<String> listener) {
        // Concurrent uploads of the same path share one request, since the key holds only the
        // path.
        ApiRequest request = new ApiRequest(ApiType.UPLOAD_PROFILE_IMAGE);
        request.setFilePath(filePath);
        return submit(request, listener);
    }

}
