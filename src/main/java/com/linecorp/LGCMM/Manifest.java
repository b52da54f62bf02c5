/*
 * Holds the custom permission name for push messages.
 */
package com.linecorp.LGCMM;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.linecorp.LGCMM.permission.C2D_MESSAGE";
    }
}
