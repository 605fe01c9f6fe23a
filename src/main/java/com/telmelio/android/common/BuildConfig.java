package com.telmelio.android.common;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
