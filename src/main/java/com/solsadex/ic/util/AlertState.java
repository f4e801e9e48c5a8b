/*
 * Process-wide static fields shared by screens; PaymentCallback stores the payment reply and the
 * completion flag here.
 */
package com.solsadex.ic.util;

public class AlertState {
    public static boolean paymentCompleted=false;
    public static String paymentMessage;
    public static int statusCode;
    public static int previousMenuFlag;
    public static boolean backPressed;
}
