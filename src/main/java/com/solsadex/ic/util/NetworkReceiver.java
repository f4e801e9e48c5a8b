/*
 * On each broadcast, checks connectivity and posts the result as a Boolean event on the default
 * EventBus, where Boolean subscribers receive it.
 */
package com.solsadex.ic.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;

public class NetworkReceiver extends BroadcastReceiver {
    private final EventBus bus = EventBus.getDefault();

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = NetworkUtil.isNetworkConnected(context);
        bus.post(isConnected);
    }
}
