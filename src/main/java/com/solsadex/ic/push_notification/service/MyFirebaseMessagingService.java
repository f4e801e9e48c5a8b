/*
 * Receives Firebase push messages and only logs the sender of each one; the payload is never read.
 */
package com.solsadex.ic.push_notification.service;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	private static final String TAG = MyFirebaseMessagingService.class
			.getSimpleName();

	@Override
	public void onMessageReceived(RemoteMessage message) {
		Log.i(TAG,"From: " + message.getFrom()
				);
	}

}
