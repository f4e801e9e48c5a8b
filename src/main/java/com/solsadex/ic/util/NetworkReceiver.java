package com.solsadex.ic.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NetworkReceiver extends BroadcastReceiver {
    private final de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.getDefault();

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = NetworkUtil.isNetworkConnected(context);
        Calendar calendar=Calendar.getInstance();
        SimpleDateFormat sdf=new SimpleDateFormat("dd-MMM-yyyy");
        sdf.format(calendar.getTime());
        bus.post(isConnected);
    }
}
