/*
 * Mutable holder for one API call's type and parameters, filled through setters by ApiClientImpl
 * before submit and read by RequestCacheKeys to build keys and by the request executor to send the
 * call. Each API type sets only some fields; the rest stay null or 0.
 */
package jp.elvivan.android.sdk.impl.request;

import java.util.Arrays;
import java.util.Map;

import jp.elvivan.android.sdk.api.ApiType;

public final class ApiRequest {

    /**
     * Fixed at construction and read directly by RequestCacheKeys to choose the key format.
     */
    public final ApiType apiType;

    private String otp;

    private String requestToken;

    /**
     * Zero counts as unset for start, display and toChannel: toString omits each of them when it
     * is 0 or negative.
     */
    private int start;

    private int display;

    /**
     * Holds event recipients for POST_EVENT and the users to look up for GET_PROFILES.
     */
    private String[] mids;

    private String filePath;

    private int toChannel;

    private String postEventType;

    /**
     * content and push keep the caller's maps by reference, so changing a map after submit changes
     * what the request carries.
     */
    private Map<String, Object> content;

    private Map<String, Object> push;

    private String logoutTarget;

    private String groupId;

    public ApiRequest(ApiType apiType) {
        this.apiType = apiType;
    }

    public final String getRequestToken() {
        return requestToken;
    }

    public final void setStart(int start) {
        this.start = start;
    }

    public final void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

    public final void setContent(Map<String, Object> content) {
        this.content = content;
    }

    /**
     * As varargs, passing an array stores that same array, so later edits by the caller show up
     * here; calling with no arguments stores an empty array, not null.
     */
    public final void setMids(String... mids) {
        this.mids = mids;
    }

    public final String getOtp() {
        return otp;
    }

    public final void setDisplay(int display) {
        this.display = display;
    }

    public final void setOtp(String otp) {
        this.otp = otp;
    }

    public final void setPush(Map<String, Object> push) {
        this.push = push;
    }

    public final int getStart() {
        return start;
    }

    public final void setToChannel(int toChannel) {
        this.toChannel = toChannel;
    }

    public final void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public final void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public final int getDisplay() {
        return display;
    }

    public final void setPostEventType(String postEventType) {
        this.postEventType = postEventType;
    }

    public final String[] getMids() {
        return mids;
    }

    public final void setLogoutTarget(String logoutTarget) {
        this.logoutTarget = logoutTarget;
    }

    public final String getGroupId() {
        return groupId;
    }

    public final String getFilePath() {
        return filePath;
    }

    public final int getToChannel() {
        return toChannel;
    }

    public final String getPostEventType() {
        return postEventType;
    }

    public final Map<String, Object> getContent() {
        return content;
    }

    public final Map<String, Object> getPush() {
        return push;
    }

    public final String getLogoutTarget() {
        return logoutTarget;
    }

    /**
     * Lists only the fields that are set, with the type's string form first; a GET_FRIENDS request
     * with start 1 and display 20 yields ApiRequest[apiType=..., start=1, display=20].
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder().append("ApiRequest[apiType=")
                .append(apiType);
        if (otp != null) {
            sb.append(", otp=").append(otp);
        }
        if (requestToken != null) {
            sb.append(", requestToken=").append(requestToken);
        }
        if (start > 0) {
            sb.append(", start=").append(start);
        }
        if (display > 0) {
            sb.append(", display=").append(display);
        }
        // Arrays.toString prints the elements, whereas appending the array itself would print only
        // its identity.
        if (mids != null) {
            sb.append(", mids=").append(Arrays.toString(mids));
        }
        if (filePath != null) {
            sb.append(", filePath=").append(filePath);
        }
        if (toChannel > 0) {
            sb.append(", toChannel=").append(toChannel);
        }
        if (postEventType != null) {
            sb.append(", postEventType=").append(postEventType);
        }
        if (content != null) {
            sb.append(", content=").append(content);
        }
        if (push != null) {
            sb.append(", push=").append(push);
        }
        if (logoutTarget != null) {
            sb.append(", logoutTarget=").append(logoutTarget);
        }
        return sb.append("]").toString();
    }

}
