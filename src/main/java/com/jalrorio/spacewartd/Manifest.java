package com.jalrorio.spacewartd;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    /**
     * Package-scoped permission name for receiving push messages; regenerated on every build.
     */
    public static final String C2D_MESSAGE="com.jalrorio.spacewartd.permission.C2D_MESSAGE";
  }
}
