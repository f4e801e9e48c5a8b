/* STAND-IN for the BillDesk payment SDK (a payment service, not rebuilt): how the payment's outcome is handed back. */
package com.billdesk.sdk;

import android.app.Activity;

public interface LibraryPaymentStatusProtocol {
  void paymentStatus(String paymentResponse, Activity activity);
}
