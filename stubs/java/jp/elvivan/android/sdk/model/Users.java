/*
 * Stand-in for the sign-in SDK's Users model: a page of profiles.
 */
package jp.elvivan.android.sdk.model;

import java.util.List;

public final class Users {

    public final List<Profile> users;

    public Users(List<Profile> users) {
        this.users = users;
    }
}
