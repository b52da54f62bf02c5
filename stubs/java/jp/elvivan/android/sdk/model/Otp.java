/*
 * Stand-in for the sign-in SDK's Otp model: a one-time password to trade for an access token.
 */
package jp.elvivan.android.sdk.model;

public final class Otp {

    public final String otp;

    public Otp(String otp) {
        this.otp = otp;
    }
}
