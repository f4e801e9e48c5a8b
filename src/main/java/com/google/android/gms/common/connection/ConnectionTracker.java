/*
 * Wraps service binding for callers through one lazily created, shared instance. bindService
 * passes the context's runtime class name as the caller name to bindServiceInternal.
 * bindServiceInternal refuses to bind when the intent targets a stopped package, and otherwise
 * hands the call to Context.bindService. The constructor reads four comma-separated allowlists and
 * a cache expiry from config flags, but only when the device mode is not DISABLED. getDeviceMode
 * as shown yields DISABLED on every call, so the lists end up empty and the caches stay null.
 */
package com.google.android.gms.common.connection;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import com.google.android.gms.common.util.PackageUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Connection tracking mechanism for service bindings.
 */
public class ConnectionTracker {
  /**
   * Created on the first getInstance call and kept for the life of the process.
   */
  private static ConnectionTracker instance;
  private static final Object lock = new Object();

  /**
   * Each list holds the comma-separated parts of one flag string. Each is empty when its flag is
   * null or tracking is disabled.
   */
  private final List<String> bindingAllowlist;
  private final List<String> callerAllowlist;
  private final List<String> serviceAllowlist;
  private final List<String> wakeLockAllowlist;
  /**
   * Assigned only in the enabled branch of the constructor, so both caches stay null when tracking
   * is disabled.
   */
  private TimedCache callerCache;
  private TimedCache serviceCache;

  private ConnectionTracker() {
    if (isConnectionDisabled()) {
      bindingAllowlist = Collections.EMPTY_LIST;
      callerAllowlist = Collections.EMPTY_LIST;
      serviceAllowlist = Collections.EMPTY_LIST;
      wakeLockAllowlist = Collections.EMPTY_LIST;
    } else {
      String flagValue = ConnectionConfig.Flags.bindingAllowlist.get();
      // For example, a flag value of "a,b" becomes the list ["a", "b"].
      bindingAllowlist = (flagValue == null) ? Collections.EMPTY_LIST : Arrays.asList(flagValue.split(","));
      flagValue = ConnectionConfig.Flags.callerAllowlist.get();
      callerAllowlist = (flagValue == null) ? Collections.EMPTY_LIST : Arrays.asList(flagValue.split(","));
      flagValue = ConnectionConfig.Flags.serviceAllowlist.get();
      serviceAllowlist = (flagValue == null) ? Collections.EMPTY_LIST : Arrays.asList(flagValue.split(","));
      flagValue = ConnectionConfig.Flags.wakeLockAllowlist.get();
      wakeLockAllowlist = (flagValue == null) ? Collections.EMPTY_LIST : Arrays.asList(flagValue.split(","));
      // Both caches hold up to 1024 entries and share the same expiry flag value.
      callerCache = new TimedCache(1024, ConnectionConfig.Flags.cacheExpiry.get());
      serviceCache = new TimedCache(1024, ConnectionConfig.Flags.cacheExpiry.get());
    }
  }

  /**
   * Get the instance of the ConnectionTracker
   *
   * @return the singleton instance
   */
  public static ConnectionTracker getInstance() {
    // Holding the lock while checking and creating means two threads racing on the first call
    // still end up with one instance.
    synchronized (lock) {
      if (instance == null) {
        instance = new ConnectionTracker();
      }
    }
    return instance;
  }

  /**
   * Intents with no explicit component return false, so they are never blocked by this check.
   */
  private boolean isStoppedPackage(Context context, Intent intent) {
    ComponentName component = intent.getComponent();
    if (component == null) {
      return false;
    }

    String packageName = component.getPackageName();
    return PackageUtil.isPackageStopped(context, packageName);
  }

  private boolean isConnectionDisabled() {
    return getDeviceMode() == TrackingMode.DISABLED;
  }

  private static Integer cachedMode;
  /**
   * The first call stores DISABLED in cachedMode, and every later call returns that stored value.
   */
  private static int getDeviceMode() {
    if (cachedMode == null) {
      cachedMode = TrackingMode.DISABLED;
    }
    return cachedMode.intValue();
  }

  /**
   * Unbinds the specified ServiceConnection.
   *
   * @param context           the context used to unbind the connection
   * @param serviceConnection service connection that's used to unbind
   */
  @SuppressLint("UntrackedBindService")
  public void unbind(
      Context context,
      ServiceConnection serviceConnection) {
    context.unbindService(serviceConnection);
  }

  public void logUnbind(
      Context context,
      ServiceConnection serviceConnection,
      String callerProcess,
      Intent intent) {
    // Unbinds are not logged.
  }

  public boolean bindService(
      Context context,
      Intent intent,
      ServiceConnection serviceConnection,
      int flags) {
    // The caller name is the context's class name, for example the fully qualified name of an
    // Activity subclass.
    return bindServiceInternal(context,
        context.getClass().getName(), intent, serviceConnection, flags);
  }

  @SuppressLint("UntrackedBindService")
  public boolean bindServiceInternal(
      Context context,
      String callerProcess,
      Intent intent,
      ServiceConnection serviceConnection,
      int flags) {
    // A stopped target package gets the same false result as a failed bind, plus a warning in the
    // log, and no bind is attempted.
    if (isStoppedPackage(context, intent)) {
      Log.w("ConnectionTracker",
          "Attempted to bind to a service in a STOPPED package.");
      return false;
    }
    return context.bindService(intent, serviceConnection, flags);
  }

  public void stopTracking(Context context, ServiceConnection serviceConnection) {
  }
}
