/*
 * Stand-in for the sign-in SDK's PostEventResult model.
 */
package jp.elvivan.android.sdk.model;

public final class PostEventResult {

    /** How many of the addressed accounts got the event. */
    public final int delivered;

    public PostEventResult(int delivered) {
        this.delivered = delivered;
    }
}
