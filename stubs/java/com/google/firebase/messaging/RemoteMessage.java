/* STAND-IN for Firebase's push message (a Google push service, not rebuilt): who sent it. */
package com.google.firebase.messaging;

public class RemoteMessage {
  private final String from;

  public RemoteMessage(String from) {
    this.from = from;
  }

  public String getFrom() {
    return from;
  }
}
