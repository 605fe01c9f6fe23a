package com.telmelio.android;

// CHECKSTYLE IGNORE
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
