package com.aldemex.weexframe;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * The value starts with the application ID in BuildConfig, so it follows that ID.
   */
  public static final class permission {
    /**
     * Permission required to  pushService receive messages
     */
    public static final String JPUSH_MESSAGE = "com.aldemex.vanLifes.dis.permission.JPUSH_MESSAGE";
  }
}
