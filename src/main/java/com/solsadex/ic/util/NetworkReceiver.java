package com.solsadex.ic.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NetworkReceiver extends BroadcastReceiver {
    private final a.a.a.c bus = a.a.a.c.a();

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = NetworkUtil2.isConnected(context);
        Calendar calendar=Calendar.getInstance();
        SimpleDateFormat sdf=new SimpleDateFormat("dd-MMM-yyyy");
        sdf.format(calendar.getTime());
        bus.c(isConnected);
    }
}
