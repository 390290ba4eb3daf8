package com.fensalia.core;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String LIBRARY_PACKAGE_NAME = "com.fensalia.core";
    public static final int EMU_AUTH_PORT = 9099;
    public static final int EMU_FIRESTORE_PORT = 8080;

    public static final String MEDIA_BASE_URL = "https://media-cdn.example";
}
