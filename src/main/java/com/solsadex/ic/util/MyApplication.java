/*
 * Loads the app settings through AppSettingsFragment.load when the process starts, before any
 * activity is created.
 */
package com.solsadex.ic.util;

import android.app.Application;
import android.content.Context;

import com.solsadex.ic.ui.AppSettingsFragment;

public class MyApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppSettingsFragment.load(this);
    }
}
