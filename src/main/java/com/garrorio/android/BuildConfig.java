package com.garrorio.android;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.garrorio.android";
    public static final String BUILD_TYPE = "release";
}
