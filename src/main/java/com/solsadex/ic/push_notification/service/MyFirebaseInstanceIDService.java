/*
 * Handles a Firebase token refresh in three steps: it records whether this is the first or a later
 * token, saves the token, and starts DownloadService to send it. The LOGIC flag is committed
 * before the service starts, because DownloadService reads it from the same preferences file. A
 * local "registrationComplete" broadcast then passes the new token to any in-app listener.
 */
package com.solsadex.ic.push_notification.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService
{
	private static final String TAG = MyFirebaseInstanceIDService.class
			.getSimpleName();
	/**
	 * Static, so the latest token is visible to any code in the same process.
	 */
	public static String token;
	public static int refreshCount = 0;

	private void sendRegistrationToServer(String token)
	{
		// DownloadService gets the token from Firebase itself rather than from this method's
		// argument.
		Intent i = new Intent(this, DownloadService.class);
		startService(i);

		Log.e(TAG, "sendRegistrationToServer");
	}

	private void storeRegistrationId(String token)
	{
		final SharedPreferences prefs = getApplicationContext()
				.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("regId", token);
		editor.commit();
	}

	@Override
	public void onTokenRefresh()
	{
		super.onTokenRefresh();

		SharedPreferences pref = this.getSharedPreferences("FCM_SHAREDPREF", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// The first refresh, with no key stored yet, marks INITIAL; each later refresh finds the
		// key and marks REFRESH.
		if (pref.contains("LOGIC"))
		{
			editor.putString("LOGIC", "REFRESH");
		}
		else
		{
			editor.putString("LOGIC", "INITIAL");
		}

		editor.commit();

		token = FirebaseInstanceId.getInstance().getToken();

		storeRegistrationId(token);
		Log.i("TOKEN", "  token refreshed");

		sendRegistrationToServer(token);
		Intent registrationComplete = new Intent("registrationComplete");
		registrationComplete.putExtra("token", token);
		LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

	}

}
