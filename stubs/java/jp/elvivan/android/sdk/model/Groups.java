/*
 * Stand-in for the sign-in SDK's Groups model: the groups the account belongs to.
 */
package jp.elvivan.android.sdk.model;

import java.util.List;

public final class Groups {

    public final List<String> groupIds;

    public Groups(List<String> groupIds) {
        this.groupIds = groupIds;
    }
}
