/* STAND-IN for Firebase's messaging service base class (a Google push service, not rebuilt): a start with a "from" extra delivers a message. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

  public void onMessageReceived(RemoteMessage message) {}

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null && intent.hasExtra("from")) {
      onMessageReceived(new RemoteMessage(intent.getStringExtra("from")));
    }
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
