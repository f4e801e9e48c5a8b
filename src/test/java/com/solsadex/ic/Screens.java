package com.solsadex.ic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solsadex.ic.util.AlertState;
import com.solsadex.ic.ym.LoginNavigationDrawerActivity;
import com.solsadex.ic.ym.MenuNavigationDrawerActivity;
import com.solsadex.ic.ym.R;
import com.solsadex.standin.StandInServer;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app's screens the way a person would, against the back-end stand-in. */
public final class Screens {
    public static final String PREPAID = "5550001111";
    public static final String POSTPAID = "5550002222";

    private Screens() {}

    /**
     * Read once, when the class loads, so reset() can point the property back here after answer()
     * has moved it to a temporary copy.
     */
    private static final String DATA = System.getProperty("standin.data");

    /** Starts the stand-in and clears what one run of the app leaves in its static state. */
    public static void reset() throws Exception {
        StandInServer.ensureStarted();
        // Undoes any answer() override an earlier test left, so every test starts from the same
        // data file.
        System.setProperty("standin.data", DATA);
        new java.net.URL("http://127.0.0.1/__standin/reset").openConnection(java.net.Proxy.NO_PROXY).getInputStream().close();
        // Static fields outlive a test within one JVM, so they are set back here before the next
        // test signs in.
        LoginNavigationDrawerActivity.selectedItem = 1;
        MenuNavigationDrawerActivity.menuFlag = 0;
        AlertState.paymentCompleted = false;
        new com.solsadex.ic.util.AppGlobals();
        // a snackbar that an earlier test left showing would hold back this test's
        org.robolectric.util.ReflectionHelpers.setStaticField(
                Class.forName("android.support.design.widget.SnackbarManager"), "sSnackbarManager", null);
        // nor may the screens of earlier tests, still subscribed, take this test's events
        org.robolectric.util.ReflectionHelpers.setStaticField(de.greenrobot.event.EventBus.class, "defaultInstance", null);
    }

    /** Lets the requests a test left running land while its screens still exist (after each test). */
    public static void settle() throws InterruptedException {
        // Three rounds cover an answer that sends one more request, and that one's answer. A
        // longer chain may still be running afterwards.
        for (int round = 0; round < 3; round++) { // an answer may send the next request
            java.util.concurrent.CountDownLatch drained = new java.util.concurrent.CountDownLatch(1);
            // SERIAL_EXECUTOR runs tasks in the order they were queued, so the latch falls only
            // after every task queued before it has run. A timeout is not checked; the loop just
            // goes on.
            android.os.AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
            drained.await(150, java.util.concurrent.TimeUnit.SECONDS);
            try {
                // Posts the finished tasks' results to the screens. Exceptions are swallowed so
                // one late answer cannot fail a test that has already passed.
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException e) {
                // a closed screen's late answer
            }
        }
    }

    /** Makes the stand-in answer the operation with these cases (a JSON array) from now on. */
    public static void answer(String operation, String cases) throws Exception {
        // Always starts from the run's own file, not the current property, so only the latest
        // answer() call's override holds.
        org.json.JSONObject data = new org.json.JSONObject(new String(
                java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(DATA)), "UTF-8"));
        data.put(operation, new org.json.JSONArray(cases));
        // A fresh file on each call, so the run's data file itself is never written.
        java.io.File file = java.io.File.createTempFile("standin", ".json");
        file.deleteOnExit();
        java.nio.file.Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        System.setProperty("standin.data", file.getPath());
    }

    /** What the stand-in has been asked so far, one "operation {fields}" a request. */
    public static String requests() {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                    "http://127.0.0.1/__standin/requests").openConnection(java.net.Proxy.NO_PROXY);
            try (java.io.InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), "UTF-8");
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Whether the stand-in was asked the operation with the field's value. */
    public static boolean asked(String operation, String field, String value) {
        try {
            // The reply is a JSON array of strings, each an operation name, a space, then the
            // request's fields as a JSON object.
            org.json.JSONArray all = new org.json.JSONArray(requests());
            for (int i = 0; i < all.length(); i++) {
                String request = all.getString(i);
                // The trailing space keeps prefixes apart: "myplan" does not match "myplanPostpaid
                // {...}". optString gives "" for a missing field, so a missing field matches only
                // an empty value.
                if (request.startsWith(operation + " ")
                        && value.equals(new org.json.JSONObject(request.substring(operation.length() + 1)).optString(field))) {
                    return true;
                }
            }
            return false;
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the stand-in was asked the operation, and each time over HTTPS. */
    public static boolean overHttps(String operation) {
        // False when the operation was never asked, or when even one request went over plain http.
        return asked(operation, "scheme", "https") && !asked(operation, "scheme", "http");
    }

    /** Runs the action with the requests it sends held back, then meanwhile, then lets them run and their answers land. */
    public static void answerLate(Runnable action, Runnable meanwhile) {
        List<Runnable> held = new java.util.ArrayList<>();
        // While overridden, AsyncTasks are collected instead of run. The finally block restores
        // the executor even if the action throws, so later tasks are not held.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            action.run();
        } finally {
            org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
        }
        meanwhile.run();
        // The held tasks run on this thread, in the order they were queued; idling then delivers
        // their results.
        held.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the screen: the activity is destroyed and made anew from its saved state; returns the new one. */
    public static <T extends Activity> T turn(T activity) {
        // After recreate() the passed activity is destroyed, so callers must use the returned one.
        activity.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The new instance is read from the shadow's "controller" field by reflection, so this
        // depends on that Robolectric field name.
        return (T) ((org.robolectric.android.controller.ActivityController<?>)
                org.robolectric.util.ReflectionHelpers.getField(shadowOf(activity), "controller")).get();
    }

    /** Runs the main looper until done, for at most 20 s (answers come from background threads). */
    public static void idleUntil(BooleanSupplier done) {
        // This is a wall-clock deadline because the answers come from real threads. The looper is
        // idled before each check, and once more after the deadline has passed.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("not done in 20 s");
            }
            try {
                // The short sleep gives background threads time to finish before the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts a screen shows: its visible text views, and the hints of empty fields. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Only the view's own visibility flag is checked. A hidden or gone view is skipped
        // together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Uses the text, or the hint when the text is empty. An empty view with no hint still
            // adds a blank line, and EditText fields count as text views.
            out.append(text.getText().length() > 0 ? text.getText() : text.getHint() == null ? "" : text.getHint()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Taps a view as a person can: it is shown, enabled and labelled (its texts, a description or its icon). */
    public static void tap(View view) {
        String label = texts(view).trim();
        if (label.isEmpty()) {
            // With no text, an ImageView showing a drawable is labelled "icon". Otherwise the
            // label is the content description, which String.valueOf turns into "null" when unset,
            // and that is refused below.
            label = view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null
                    ? "icon" : String.valueOf(view.getContentDescription());
        }
        // isShown() also requires every ancestor to be visible and attached.
        if (!view.isShown() || !view.isEnabled() || label.equals("null")) {
            throw new AssertionError("can't tap " + view + ": shown " + view.isShown() + ", enabled " + view.isEnabled() + ", label " + label);
        }
        view.performClick();
    }

    /** Taps the list's row that shows the text, as a person can. */
    public static void tapRow(android.widget.ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh row is built for each position, so rows that were never laid out are found
            // too. The click is then given that detached row.
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row \"" + text + "\" in\n" + rows(list));
    }

    /** The texts of every row a list's adapter holds, laid out or not. */
    public static String rows(android.widget.ListView list) {
        StringBuilder out = new StringBuilder();
        // A list with no adapter yields an empty string.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), out);
        }
        return out.toString();
    }

    public static Fragment content(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Waits until the screen in content_frame shows the text. */
    public static String waitFor(final Activity activity, final String text) {
        // An array, so the lambda can keep the last text it saw for the failure message.
        final String[] seen = new String[1];
        try {
            // The text may be in the activity's window or in the dialog it shows.
            idleUntil(() -> (seen[0] = texts(activity.getWindow().getDecorView())).contains(text)
                    || dialogText().contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" not shown; shown:\n" + seen[0] + dialogText(), e);
        }
        return seen[0] + dialogText();
    }

    /** The texts of the dialog last shown, if any. */
    public static String dialogText() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed or hidden dialog counts as none.
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** Signs in through the login form and follows the app to the signed-in drawer. */
    public static MenuNavigationDrawerActivity signIn(String mdn, String password) {
        LoginNavigationDrawerActivity login = Robolectric.buildActivity(LoginNavigationDrawerActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtMdn)).setText(mdn);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        Screens.tap(login.findViewById(R.id.btnLogin));
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so any intents started before the
        // menu are dropped here.
        idleUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(MenuNavigationDrawerActivity.class.getName()));
        // Robolectric does not start the next activity itself. It is built from the recorded
        // intent so that its extras arrive.
        MenuNavigationDrawerActivity menu = Robolectric.buildActivity(MenuNavigationDrawerActivity.class, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    private static com.solsadex.ic.adapter.ExpandableMenuAdapter drawer(MenuNavigationDrawerActivity menu) {
        return (com.solsadex.ic.adapter.ExpandableMenuAdapter)
                ((ExpandableListView) menu.findViewById(R.id.left_drawer)).getExpandableListAdapter();
    }

    /** The items the drawer lists under a group. */
    public static List<String> drawerItems(MenuNavigationDrawerActivity menu, String group) {
        return (List<String>) drawer(menu).getChildMap().get(group);
    }

    /** Picks a drawer entry: a group ("Home") or one of its items ("My Accounts", "My Plan"). */
    public static void open(MenuNavigationDrawerActivity menu, String group, String item) {
        ExpandableListView list = (ExpandableListView) menu.findViewById(R.id.left_drawer);
        com.solsadex.ic.adapter.ExpandableMenuAdapter adapter = drawer(menu);
        // indexOf gives -1 for an unknown title, and assertNotEquals reports that with the entry's
        // name.
        int groupPosition = adapter.getGroupTitles().indexOf(group);
        assertNotEquals(-1, groupPosition, group);
        // The click handlers are only given a throwaway view; the position passed is what selects
        // the entry.
        View dummy = new View(menu);
        list.performItemClick(dummy, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition)), 0);
        // The group's click is run before the child's flat position is computed, because that
        // position depends on the group's expanded state.
        shadowOf(Looper.getMainLooper()).idle();
        if (item != null) {
            List<String> items = drawerItems(menu, group);
            int childPosition = items.indexOf(item);
            assertNotEquals(-1, childPosition, item);
            list.performItemClick(dummy, list.getFlatListPosition(
                    ExpandableListView.getPackedPositionForChild(groupPosition, childPosition)), 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertNotEquals(int unexpected, int actual, String what) {
        if (unexpected == actual) {
            throw new AssertionError("no drawer entry " + what);
        }
    }
}
