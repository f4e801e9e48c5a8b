/* STAND-IN for Firebase Instance ID (a Google push service, not rebuilt): one token for this install. */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
  private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
  private final String token = UUID.randomUUID().toString();

  public static FirebaseInstanceId getInstance() {
    return INSTANCE;
  }

  public String getToken() {
    return token;
  }
}
