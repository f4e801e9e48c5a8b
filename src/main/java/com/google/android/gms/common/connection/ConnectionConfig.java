package com.google.android.gms.common.connection;

/**
 * Settings of the connection tracker: the allowlists (comma separated, none by default) and how
 * long cached lookups are kept.
 */
public final class ConnectionConfig {

  private ConnectionConfig() {}

  public static final class Flag<T> {
    private final T value;

    Flag(T value) {
      this.value = value;
    }

    public T get() {
      return value;
    }
  }

  public static final class Flags {
    public static final Flag<String> bindingAllowlist = new Flag<>(null);
    public static final Flag<String> callerAllowlist = new Flag<>(null);
    public static final Flag<String> serviceAllowlist = new Flag<>(null);
    public static final Flag<String> wakeLockAllowlist = new Flag<>(null);
    public static final Flag<Long> cacheExpiry = new Flag<>(10L * 60 * 1000);

    private Flags() {}
  }
}
