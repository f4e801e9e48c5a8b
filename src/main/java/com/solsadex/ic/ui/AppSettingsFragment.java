/*
 * Keeps the push-notification choice in the static pushEnabled field, which load fills from the
 * private InstaPrefs file and the check box writes back. Toggling the box updates the field, saves
 * it under PUSH_ENABLED and starts DownloadService. Because the field is static, every instance
 * shares it, and any code reading it sees the latest toggle or the value load last read.
 */
package com.solsadex.ic.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.solsadex.ic.push_notification.service.DownloadService;
import com.solsadex.ic.ym.R;

/** The push-notification setting, kept across starts; a change sends the token again. */
public class AppSettingsFragment extends Fragment {

    public static final String PUSH_ENABLED = "pushEnabled";
    /**
     * Starts true, so push counts as enabled before load runs; load also falls back to true when
     * nothing was saved.
     */
    public static boolean pushEnabled = true;

    Activity activity;
    CheckBox pushCheck;

    /** Reads the kept setting; the application does this at each start. */
    public static void load(Context context) {
        pushEnabled = context.getSharedPreferences("InstaPrefs", Context.MODE_PRIVATE).getBoolean(PUSH_ENABLED, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_app_settings, container, false);
        activity = getActivity();
        pushCheck = (CheckBox) rootView.findViewById(R.id.chkPushNotification);
        // Reads the static field, so the box shows what load read or what the last toggle set.
        pushCheck.setChecked(pushEnabled);
        pushCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pushEnabled = isChecked;
                // apply writes in the background; the in-memory field was already set on the line
                // above, so readers of pushEnabled do not wait on the disk write.
                activity.getSharedPreferences("InstaPrefs", Context.MODE_PRIVATE).edit()
                        .putBoolean(PUSH_ENABLED, isChecked).apply();
                // The service is started on every toggle, whether push was switched on or off.
                activity.startService(new Intent(activity, DownloadService.class));
            }
        });
        return rootView;
    }
}
