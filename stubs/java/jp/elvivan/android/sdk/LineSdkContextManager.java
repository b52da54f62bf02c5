/*
 * Stand-in for the sign-in SDK's LineSdkContextManager: hands out the process's one SDK context.
 */
package jp.elvivan.android.sdk;

public final class LineSdkContextManager {

    private static LineSdkContext sContext;

    private LineSdkContextManager() {
    }

    public static synchronized LineSdkContext getSdkContext() {
        if (sContext == null) {
            sContext = new LineSdkContext();
        }
        return sContext;
    }
}
