/*
 * Stand-in for the sign-in SDK's GroupMembers model.
 */
package jp.elvivan.android.sdk.model;

import java.util.List;

public final class GroupMembers {

    public final String groupId;
    public final List<Profile> members;

    public GroupMembers(String groupId, List<Profile> members) {
        this.groupId = groupId;
        this.members = members;
    }
}
