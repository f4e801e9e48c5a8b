/*
 * Runs the app's start-up and background pieces under Robolectric. It covers the splash routing
 * with and without kept credentials, the push-token services, the daily reminder service, the
 * connectivity receiver, the update check and the crash handler. Each test starts from
 * Screens.reset, and reads and writes InstaPrefs through prefs. afterSplash builds the splash
 * screen, advances the main looper three seconds, then polls for the next started activity while
 * skipping any DownloadService intent. signedInAgain uses afterSplash to check that kept
 * credentials lead to the signed-in drawer.
 */
package com.solsadex.ic.ym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.solsadex.ic.Screens;
import com.solsadex.ic.model.User;
import com.solsadex.ic.push_notification.service.DownloadService;
import com.solsadex.ic.push_notification.service.MyFirebaseInstanceIDService;
import com.solsadex.ic.ui.ErrorHandlerActivity;
import com.solsadex.ic.ui.SplashScreenActivity;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CrashHandler;
import com.solsadex.ic.util.NetworkReceiver;

import com.google.firebase.iid.FirebaseInstanceId;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start, the services, the receivers and the update check. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundPartsTest {

    private Context context;
    /**
     * InstaPrefs holds the sign-in credentials and the reminder flags these tests inspect.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("InstaPrefs", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() throws Exception {
        Screens.settle(); // late answers land while this test's screens exist
    }

    private Intent afterSplash() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Advances the main looper clock by three seconds, so that work the splash posted with a
        // delay in that window runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        final Intent[] next = new Intent[1];
        // The one-element array carries the intent out of the lambda. Intents for DownloadService
        // are skipped, because the wanted intent is the next screen.
        Screens.idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null
                && !next[0].getComponent().getClassName().equals(DownloadService.class.getName()));
        return next[0];
    }

    @Test
    public void splashOpensTheSignInDrawerWhenNobodyIsSignedIn() {
        assertEquals(LoginNavigationDrawerActivity.class.getName(), afterSplash().getComponent().getClassName());
        // Reaching the login drawer also leaves bdayFlag set in InstaPrefs.
        assertTrue(prefs.getBoolean("bdayFlag", false));
    }

    /** Signs in, starts the app again and follows the splash to the signed-in drawer. */
    private MenuNavigationDrawerActivity signedInAgain(String mdn, String password) throws Exception {
        Screens.signIn(mdn, password);
        // The kept USER_PWD value must not contain the plain password text.
        assertFalse("the password is kept in the clear", prefs.getString("USER_PWD", "").contains(password));
        Intent next = afterSplash();
        // The splash's own sign-in must go to the login endpoint over HTTPS.
        assertTrue(Screens.overHttps("login"));
        assertEquals(MenuNavigationDrawerActivity.class.getName(), next.getComponent().getClassName());
        // The started intent is handed to the new activity, so it gets the same extras the splash
        // set.
        return Robolectric.buildActivity(MenuNavigationDrawerActivity.class, next).setup().get();
    }

    @Test
    public void splashSignsInAgainWithTheKeptCredentials() throws Exception {
        MenuNavigationDrawerActivity menu = signedInAgain(Screens.PREPAID, "prepaid1");
        // The automatic sign-in fills AppGlobals with the signed-in number and with the first
        // account's balance.
        assertEquals(Screens.PREPAID, AppGlobals.signedInMdn);
        assertEquals("₹125.50", AppGlobals.items.get(0).getBalance());
        Screens.waitFor(menu, "Main Balance : ₹125.50");
    }

    @Test
    public void splashSignsInAPostpaidSubscriberAgain() throws Exception {
        MenuNavigationDrawerActivity menu = signedInAgain(Screens.POSTPAID, "postpaid1");
        Screens.waitFor(menu, "₹499.00");
        // A postpaid sign-in loads a second account at index 1, and its drawer offers booster
        // packs.
        assertEquals("5550001112", AppGlobals.items.get(1).getUserMdn());
        assertTrue(Screens.drawerItems(menu, "My Accounts").contains("Data Booster Packs"));
    }

    @Test
    public void downloadServiceSendsThePushToken() throws Exception {
        AppGlobals.mdn = Screens.POSTPAID;
        SplashScreenActivity.androidId = "device-1"; // what the splash reads from the settings at each start
        // handleIntent runs the service's work on this thread, so the request is already recorded
        // when the asserts read it.
        Robolectric.buildIntentService(DownloadService.class, new Intent()).create().handleIntent();
        String asked = Screens.requests();
        // The body is JSON sent as a string value, so its quotes appear as \" in the recorded
        // request text. The token, the number and status 0 must all be present.
        assertTrue(asked, asked.contains("\\\"TokenID\\\":\\\"" + FirebaseInstanceId.getInstance().getToken()));
        assertTrue(asked, asked.contains("\\\"DeviceMdn\\\":\\\"" + Screens.POSTPAID));
        assertTrue(asked, asked.contains("\\\"Status\\\":\\\"0"));
        assertTrue(Screens.overHttps("updateToken"));
    }

    @Test
    public void tokenRefreshKeepsTheTokenAndSendsIt() {
        MyFirebaseInstanceIDService service = Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();
        // onStartCommand is called directly. It must keep the token under regId, set LOGIC to
        // INITIAL and start DownloadService.
        service.onStartCommand(new Intent(), 0, 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                context.getSharedPreferences("ah_firebase", 0).getString("regId", null));
        assertEquals("INITIAL", context.getSharedPreferences("FCM_SHAREDPREF", 0).getString("LOGIC", null));
        assertEquals(DownloadService.class.getName(), shadowOf(service).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void pushMessageIsReceivedWithItsSender() {
        // Logs are cleared so that the first MyFirebaseMessagingService entry read below belongs
        // to this message.
        org.robolectric.shadows.ShadowLog.clear();
        com.solsadex.ic.push_notification.service.MyFirebaseMessagingService service =
                Robolectric.buildService(com.solsadex.ic.push_notification.service.MyFirebaseMessagingService.class).create().get();
        service.onStartCommand(new Intent().putExtra("from", "/topics/offers"), 0, 1);
        assertEquals("From: /topics/offers", org.robolectric.shadows.ShadowLog.getLogsForTag("MyFirebaseMessagingService").get(0).msg);
    }

    @Test
    public void dailyServiceRemindsOfTheBirthdayAndTheComingBillOnce() {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        Calendar day = Calendar.getInstance();
        // The birthday is today's day and month with 1990 as the year. substring(0, 6) keeps the
        // "dd-MM-" part of the formatted date.
        prefs.edit().putString("bday", format.format(day.getTime()).substring(0, 6) + "1990").apply();
        // A due date two days ahead makes the bill reminder read "due in 2 days".
        day.add(Calendar.DATE, 2);
        User user = new User();
        user.setServiceType("POSTPAID");
        user.setAmtDue("₹499.00");
        user.setDueDate(format.format(day.getTime()));
        AppGlobals.items.add(user);

        Robolectric.buildIntentService(InstaService.class, new Intent()).create().handleIntent();
        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, shown.size());
        assertEquals("Happy Birthday from InstaCare!", shadowOf(shown.get(0)).getContentText().toString());
        assertTrue(shadowOf(shown.get(1)).getContentText().toString().contains("due in 2 days"));
        // billCounterFlag ends false after the bill reminder has been shown.
        assertFalse(prefs.getBoolean("billCounterFlag", true));

        // A second run must add no notification, so the count stays at two.
        Robolectric.buildIntentService(InstaService.class, new Intent()).create().handleIntent();
        assertEquals(2, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void lostConnectionIsShownOnTheOpenScreen() {
        LoginNavigationDrawerActivity login = Robolectric.buildActivity(LoginNavigationDrawerActivity.class).setup().get();
        // With no active network, the receiver must put a snackbar on the open login screen.
        // Idling the main looper lets that snackbar appear.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new NetworkReceiver().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = (TextView) login.findViewById(R.id.snackbar_text);
        assertNotNull("no snackbar", text);
        assertEquals("No Internet Connection", text.getText().toString());
    }

    @Test
    public void updateCheckOffersTheNewVersion() throws Exception {
        // The update answer offers version 2.2.0. Opening the login drawer must show its message,
        // store the version in InstaUpgradePrefs and use HTTPS.
        Screens.answer("updateversion", "[{\"status_code\":\"00\",\"status_desc\":\"Success\","
                + "\"response\":{\"version\":\"2.2.0\",\"status\":\"0\",\"message\":\"Version 2.2.0 is out\"}}]");
        Robolectric.buildActivity(LoginNavigationDrawerActivity.class).setup();
        Screens.idleUntil(() -> Screens.dialogText().contains("Version 2.2.0 is out"));
        assertEquals("2.2.0", context.getSharedPreferences("InstaUpgradePrefs", 0).getString("version", ""));
        assertTrue(Screens.overHttps("updateversion"));
        // The first dialog is kept aside. A second login screen that is finished before its answer
        // comes must show no dialog, so the latest dialog is still the first one.
        android.app.Dialog offered = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        LoginNavigationDrawerActivity[] left = new LoginNavigationDrawerActivity[1];
        Screens.answerLate(() -> left[0] = Robolectric.buildActivity(LoginNavigationDrawerActivity.class).setup().get(),
                () -> left[0].finish()); // the answer comes after the user has left
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() == offered);
    }

    @Test
    public void crashReportOpensTheErrorScreen() {
        LoginNavigationDrawerActivity login = Robolectric.buildActivity(LoginNavigationDrawerActivity.class).setup().get();
        // The handler must start ErrorHandlerActivity with the exception text in the "error"
        // extra, and kill the process. The error screen is then built from that intent to check
        // that it opens.
        new CrashHandler(login).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Intent error = shadowOf(login).getNextStartedActivity();
        assertEquals(ErrorHandlerActivity.class.getName(), error.getComponent().getClassName());
        assertTrue(error.getStringExtra("error").contains("IllegalStateException: boom"));
        assertTrue("the app goes on after a crash", org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
        Robolectric.buildActivity(ErrorHandlerActivity.class, error).setup();
    }
}
