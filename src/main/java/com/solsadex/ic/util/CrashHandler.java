/*
 * Catches an uncaught exception and builds a plain-text report from the stack trace, the device's
 * build fields and its firmware version. It prints the report to standard output, starts an
 * error-display activity with the report as the "error" extra, then kills the current process. The
 * constructor only records the activity used to launch the error screen and reads the current
 * default handler; it does not register this instance, so that must happen elsewhere.
 */
package com.solsadex.ic.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.solsadex.ic.ui.ErrorHandlerActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final String lineSeparator = "\n";
    private Activity activity = null;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public  CrashHandler(Activity activity){
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.activity = activity;
    }

    public void uncaughtException(Thread t, Throwable e) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        // Writes the full stack trace, including any chained causes, into the in-memory writer so
        // it can be embedded in the report as text.
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        String metadata = getMetaData();

        String report = "************ CAUSE OF ERROR ************\n\n" + stacktrace + "\n************ DEVICE INFORMATION ***********\n" + metadata + "\n************ FIRMWARE ************\nSDK: "+Build.VERSION.SDK+"\nRelease: "+Build.VERSION.RELEASE+"\nIncremental: "+Build.VERSION.INCREMENTAL+"\n";
        System.out.println("Exp:::: " + report);
        // The activity given at construction launches the error screen, and the whole report
        // travels as a single string extra.
        activity.startActivity(new Intent(activity, ErrorHandlerActivity.class).putExtra("error", report));
        android.os.Process.killProcess(android.os.Process.myPid()); // the error screen starts in a new process
    }

    /**
     * Returns five lines, each "Label: value" ending in a newline, for brand, device, model, build
     * id and product.
     */
    private String getMetaData() {
        String metadata = "";
        metadata += "Brand: " + Build.BRAND + lineSeparator;
        metadata += "Device: " + Build.DEVICE + lineSeparator;
        metadata += "Model: " + Build.MODEL + lineSeparator;
        metadata += "Id: " + Build.ID + lineSeparator;
        metadata += "Product: " + Build.PRODUCT + lineSeparator;
        return metadata;
    }
}
