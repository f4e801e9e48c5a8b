package com.google.android.gms.common.connection;

import java.util.LinkedHashMap;
import java.util.Map;

/** A cache of at most maxSize entries, the eldest dropped first, each kept for expiryMs. */
public class TimedCache extends LinkedHashMap<String, Long> {
  private final int maxSize;
  private final long expiryMs;

  public TimedCache(int maxSize, long expiryMs) {
    super(16, 0.75f, true);
    this.maxSize = maxSize;
    this.expiryMs = expiryMs;
  }

  @Override
  protected boolean removeEldestEntry(Map.Entry<String, Long> eldest) {
    return size() > maxSize || eldest.getValue() + expiryMs < System.currentTimeMillis();
  }
}
