/*
 * Holds one custom permission name as a string constant.
 */
package com.briritra.bookmarket;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.briritra.bookmarket.permission.MIPUSH_RECEIVE";
  }
}
