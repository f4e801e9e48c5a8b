package com.google.android.gms.common.connection;

/** How the connection tracker runs on this device. */
public final class TrackingMode {
  public static final int DISABLED = 0;

  private TrackingMode() {}
}
