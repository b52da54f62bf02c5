/*
 * Builds the string ApiClientImpl uses to merge concurrent identical requests and RequestTask uses
 * for cache lookups. Each key starts with the enum ordinal and adds only the parameters listed for
 * that type.
 */
package jp.elvivan.android.sdk.impl.request;

import java.util.concurrent.atomic.AtomicInteger;

import jp.elvivan.android.sdk.api.ApiType;

public final class RequestCacheKeys {

    /**
     * Shared by all threads; getAndIncrement gives each unshared request a distinct number.
     */
    private static final AtomicInteger counter = new AtomicInteger(0);

    public static final String toCacheKey(ApiRequest request) {
        if (request == null) {
            return null;
        }
        ApiType apiType = request.apiType;
        // Using the ordinal ties keys to ApiType declaration order, so reordering the enum changes
        // every key.
        StringBuilder sb = new StringBuilder().append(apiType.ordinal());
        switch (apiType) {
        case GET_ACCESS_TOKEN:
        case GET_OTP:
        case LOGOUT:
        case GET_MY_PROFILE:
        case REFRESH_ACCESS_TOKEN:
            break;
        case GET_FAVORITE_FRIENDS:
        case GET_FRIENDS:
        case GET_SAME_CHANNEL_FRIENDS:
            // Start 1 and display 20 give the ordinal followed by _1_20; mids and all other fields
            // are ignored.
            sb.append("_").append(request.getStart()).append("_")
                    .append(request.getDisplay());
            break;
        case GET_GROUPS:
            sb.append("_").append(request.getStart()).append("_")
                    .append(request.getDisplay());
            break;
        case GET_GROUP_MEMBERS:
            sb.append("_").append(request.getStart()).append("_")
                    .append(request.getDisplay()).append("_")
                    .append(request.getGroupId());
            break;
        case UPLOAD_PROFILE_IMAGE:
            sb.append("_").append(request.getFilePath());
            break;
        default:
            // requests that are never shared get a unique key
            sb.append("_").append(counter.getAndIncrement());
            break;
        }
        return sb.toString();
    }

}
