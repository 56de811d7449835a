/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.melvivik.mpzhy;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.melvivik.mpzhy.permission.JPUSH_MESSAGE";
  }
}
