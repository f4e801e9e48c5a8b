/*
 * Static checks made before network-dependent actions: whether the device has a connected active
 * network, and whether the shared item list in AppGlobals holds at least one entry.
 */
package com.solsadex.ic.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * Returns false if the connectivity service is unavailable, if no network is active, or if the
     * active one is in any state other than CONNECTED, such as CONNECTING.
     */
    public static boolean isNetworkConnected(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return connectivityManager != null && activeNetworkInfo != null && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    /** Members are added to the signed-in account, so there must be one. */
    public static boolean canAddMember(Context context) {
        // A null list and an empty list both give false.
        return AppGlobals.items != null && !AppGlobals.items.isEmpty();
    }
}
