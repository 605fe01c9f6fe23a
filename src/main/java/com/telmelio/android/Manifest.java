/*
 * Holds two permission name strings as constants: a platform status-bar permission and an
 * app-specific push-message permission.
 */
package com.telmelio.android;

// CHECKSTYLE IGNORE
public final class Manifest {
  public static final class permission {
    public static final java.lang.String STATUS_BAR ="android.permission.STATUS_BAR";
    public static final java.lang.String JPUSH_MESSAGE ="com.telmelio.android.permission.JPUSH_MESSAGE";
  }
}
