/* STAND-IN for Google Play services' internal ApiDelegate (not served): the type FirebaseWrapper is handed. */
package com.google.android.gms.internal;

public interface ApiDelegate {}
