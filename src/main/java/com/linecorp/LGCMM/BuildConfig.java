package com.linecorp.LGCMM;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
