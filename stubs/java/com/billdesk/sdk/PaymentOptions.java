/*
 * STAND-IN for the BillDesk payment SDK's payment page (a payment service, not rebuilt). Started with the
 * extras msg, token, user-mobile and callback, it hands the outcome to the callback at once: the request msg
 * with the auth status appended, "0399" (failed, nothing paid). Only a test's own call to answerPaid may make
 * it answer "0300" (paid).
 */
package com.billdesk.sdk;

import android.app.Activity;
import android.os.Bundle;

public class PaymentOptions extends Activity {
  private static boolean paid;

  /** For tests only. */
  public static void answerPaid(boolean answer) {
    paid = answer;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LibraryPaymentStatusProtocol callback =
        (LibraryPaymentStatusProtocol) getIntent().getParcelableExtra("callback");
    String status = paid ? "0300" : "0399";
    callback.paymentStatus(getIntent().getStringExtra("msg") + "|" + status, this);
  }
}
