/*
 * Receives the payment library's completion callback and sends the user back into the app. The
 * class is Parcelable but writes no state, so an unparceled copy is empty; nothing is lost,
 * because prefs is only set inside paymentStatus. paymentStatus stores the reply in AlertState,
 * then opens the menu or login screen depending on the saved login flag, and finally closes the
 * payment activity.
 */
package com.solsadex.ic.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.billdesk.sdk.LibraryPaymentStatusProtocol;
import com.solsadex.ic.ym.LoginNavigationDrawerActivity;
import com.solsadex.ic.ym.MenuNavigationDrawerActivity;

public class PaymentCallback implements Parcelable, LibraryPaymentStatusProtocol {
    SharedPreferences prefs;

    public PaymentCallback(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public PaymentCallback(Parcel in){
    }

    @Override
    public void paymentStatus(String paymentResponse, Activity activity) {
        // Reads LOGIN_FLAG from the private InstaPrefs file; a missing flag means false, which
        // leads to the login screen.
        prefs = activity.getSharedPreferences("InstaPrefs", Context.MODE_PRIVATE);
        boolean loginState = prefs.getBoolean("LOGIN_FLAG", false);
        Intent notifyIntent=null;
        if (loginState) {
            notifyIntent = new Intent(activity, MenuNavigationDrawerActivity.class);
        } else {
            notifyIntent = new Intent(activity, LoginNavigationDrawerActivity.class);
        }
        // Set before the next activity starts, so the result is already in place when that screen
        // runs.
        AlertState.paymentMessage=paymentResponse;
        AlertState.paymentCompleted=true;
        activity.startActivity(notifyIntent);
        // Finishing removes the payment activity, so Back does not return to it.
        activity.finish();
    }

    /**
     * Every parcel yields a fresh, empty instance, since nothing is read from it.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PaymentCallback fromParcel(Parcel in) {
            return new PaymentCallback(in);
        }

        @Override
        public Object createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        @Override
        public PaymentCallback[] newArray(int size) {
            return new PaymentCallback[size];
        }
    };
}
