/*
 * Stand-in for the sign-in SDK's DefaultRequestExecutor: answers each API call from the SDK's state in
 * this process (the logged-in account of this device, which has no friends or groups).
 */
package jp.elvivan.android.sdk.impl.request.executor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.elvivan.android.sdk.LineSdkContextManager;
import jp.elvivan.android.sdk.impl.auth.AuthManagerImpl;
import jp.elvivan.android.sdk.impl.request.ApiRequest;
import jp.elvivan.android.sdk.impl.request.RequestExecutor;
import jp.elvivan.android.sdk.impl.request.ResponseFuture;
import jp.elvivan.android.sdk.model.AccessToken;
import jp.elvivan.android.sdk.model.Groups;
import jp.elvivan.android.sdk.model.Otp;
import jp.elvivan.android.sdk.model.PostEventResult;
import jp.elvivan.android.sdk.model.Profile;
import jp.elvivan.android.sdk.model.Users;

public final class DefaultRequestExecutor implements RequestExecutor {

    private String issuedOtp;

    @Override
    @SuppressWarnings("unchecked")
    public <RO> void execute(ApiRequest request, ResponseFuture<RO> future) {
        AuthManagerImpl auth = (AuthManagerImpl) LineSdkContextManager.getSdkContext().getAuthManager();
        if (request.apiType == jp.elvivan.android.sdk.api.ApiType.GET_ACCESS_TOKEN) {
            synchronized (this) {
                if (issuedOtp == null || !issuedOtp.equals(request.getOtp())) {
                    throw new IllegalStateException("unknown one-time password");
                }
                issuedOtp = null;
            }
            future.setResponseObject((RO) auth.issueToken());
            return;
        }
        AccessToken token = auth.getAccessToken();
        if (token == null) {
            throw new IllegalStateException("not logged in");
        }
        Profile me = new Profile(token.mid, "user " + token.mid.substring(1, 7));
        Object answer;
        switch (request.apiType) {
        case GET_OTP:
            synchronized (this) {
                issuedOtp = AuthManagerImpl.randomHex(8);
                answer = new Otp(issuedOtp);
            }
            break;
        case GET_MY_PROFILE:
            answer = me;
            break;
        case GET_PROFILES:
            List<Profile> found = new ArrayList<Profile>();
            for (String mid : request.getMids()) {
                if (me.mid.equals(mid)) {
                    found.add(me);
                }
            }
            answer = new Users(found);
            break;
        case GET_FRIENDS:
        case GET_FAVORITE_FRIENDS:
        case GET_SAME_CHANNEL_FRIENDS:
            answer = new Users(Collections.<Profile>emptyList());
            break;
        case GET_GROUPS:
            answer = new Groups(Collections.<String>emptyList());
            break;
        case GET_GROUP_MEMBERS:
            throw new IllegalArgumentException("no such group: " + request.getGroupId());
        case POST_EVENT:
            int delivered = 0;
            for (String mid : request.getMids()) {
                if (me.mid.equals(mid)) {
                    delivered++;
                }
            }
            answer = new PostEventResult(delivered);
            break;
        case LOGOUT:
            auth.logout();
            answer = request.getLogoutTarget();
            break;
        case UPLOAD_PROFILE_IMAGE:
            if (request.getFilePath() == null || !new File(request.getFilePath()).isFile()) {
                throw new IllegalArgumentException(new FileNotFoundException(request.getFilePath()));
            }
            answer = request.getFilePath();
            break;
        default:
            throw new UnsupportedOperationException(request.apiType.name());
        }
        future.setResponseObject((RO) answer);
    }
}
