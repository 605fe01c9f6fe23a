/*
 * Holds permission name strings as constants so code can refer to them by field instead of literal
 * text.
 */
package com.telmelio.android.common;

public final class Manifest { 
    public final static class permission { 
        public final static String JPUSH_MESSAGE="com.telmelio.android.permission.JPUSH_MESSAGE";
        public final static String STATUS_BAR="android.permission.STATUS_BAR";
    } 
}
