/* STAND-IN for Google Play services' PackageUtil (not served in this form): only the member the app calls. */
package com.google.android.gms.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class PackageUtil {
  private PackageUtil() {}

  /** Whether the package is installed and in the stopped state (force-stopped, never started). */
  public static boolean isPackageStopped(Context context, String packageName) {
    try {
      ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
      return (info.flags & ApplicationInfo.FLAG_STOPPED) != 0;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }
}
