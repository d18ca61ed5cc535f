/*
 * Holds this package's custom permission names as string constants.
 */
package com.it.helthee;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.it.helthee.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.it.helthee.permission.MAPS_RECEIVE";
  }
}
