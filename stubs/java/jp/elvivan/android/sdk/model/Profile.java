/*
 * Stand-in for the sign-in SDK's Profile model.
 */
package jp.elvivan.android.sdk.model;

public final class Profile {

    public final String mid;
    public final String displayName;

    public Profile(String mid, String displayName) {
        this.mid = mid;
        this.displayName = displayName;
    }
}
