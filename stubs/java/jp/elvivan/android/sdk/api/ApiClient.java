/*
 * Stand-in for the sign-in SDK's ApiClient: the calls its ApiClientImpl offers.
 */
package jp.elvivan.android.sdk.api;

import java.util.Map;

import jp.elvivan.android.sdk.model.AccessToken;
import jp.elvivan.android.sdk.model.GroupMembers;
import jp.elvivan.android.sdk.model.Groups;
import jp.elvivan.android.sdk.model.Otp;
import jp.elvivan.android.sdk.model.PostEventResult;
import jp.elvivan.android.sdk.model.Profile;
import jp.elvivan.android.sdk.model.Users;

public interface ApiClient {

    ApiRequestFuture<AccessToken> getAccessToken(String requestToken, String otp, ApiRequestFutureListener<AccessToken> listener);

    ApiRequestFuture<Users> getFavoriteFriends(int start, int display, ApiRequestFutureListener<Users> listener);

    ApiRequestFuture<Users> getFriends(int start, int display, ApiRequestFutureListener<Users> listener);

    ApiRequestFuture<Users> getFriends(String[] mids, ApiRequestFutureListener<Users> listener);

    ApiRequestFuture<GroupMembers> getGroupMembers(String groupId, int start, int display, ApiRequestFutureListener<GroupMembers> listener);

    ApiRequestFuture<Groups> getGroups(int start, int display, ApiRequestFutureListener<Groups> listener);

    ApiRequestFuture<Profile> getMyProfile(ApiRequestFutureListener<Profile> listener);

    ApiRequestFuture<Otp> getOtp(ApiRequestFutureListener<Otp> listener);

    ApiRequestFuture<Users> getSameChannelFriend(int start, int display, ApiRequestFutureListener<Users> listener);

    ApiRequestFuture<String> logout(String logoutTarget, ApiRequestFutureListener<String> listener);

    ApiRequestFuture<PostEventResult> postEvent(String[] toMid, int toChannel, String eventType, Map<String, Object> content,
            Map<String, Object> notificationMessage, ApiRequestFutureListener<PostEventResult> listener);

    ApiRequestFuture<String> uploadProfileImage(String filePath, ApiRequestFutureListener<String> listener);
}
