/*
 * Holds the app's custom permission name as a string constant.
 */
package com.calvotor.monkeyball;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.calvotor.monkeyball.permission.C2D_MESSAGE";
  }
}
