/*
 * Checks the signed-in screens outside My Accounts: Manage Services, My Profile, Change Password,
 * Settings, the action-bar alerts and members, and the right drawer's deals, shop and URLs. Each
 * test signs in, mostly as the postpaid number, reaches a screen through Screens.open, the action
 * bar's custom view or a right-drawer position, and waits for the answer's text. Some tests swap
 * answers with Screens.answer, or use Screens.answerLate to let an answer arrive after the user
 * has moved on. Contacts is a content provider registered only by the contact-picker test.
 */
package com.solsadex.ic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solsadex.ic.Screens;
import com.solsadex.ic.ym.MenuNavigationDrawerActivity;
import com.solsadex.ic.ym.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Manage Services, My Profile, Change Password, Settings and the action bar's and right drawer's screens. */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {

    @Before
    public void setUp() throws Exception {
        Screens.reset();
    }

    @After
    public void tearDown() throws Exception {
        Screens.settle(); // late answers land while this test's screens exist
    }

    private static MenuNavigationDrawerActivity postpaid() {
        // Signs in as the postpaid number and returns the menu activity.
        return Screens.signIn(Screens.POSTPAID, "postpaid1");
    }

    /**
     * Waits for the view to exist, taps it, then idles the main looper so whatever the tap posts
     * has run before the test goes on.
     */
    private static void click(View root, int id) {
        Screens.idleUntil(() -> root.findViewById(id) != null);
        Screens.tap(root.findViewById(id));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void waitForToast(String text) {
        Screens.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void manageServicesActivatesAService() throws Exception {
        MenuNavigationDrawerActivity menu = postpaid();
        Screens.open(menu, "Manage Services", null);
        ListView services = (ListView) menu.findViewById(R.id.listManageServices);
        // Position 1 of the services list asks for confirmation in a dialog, and its Yes button
        // sends the request.
        services.performItemClick(null, 1, 1);
        click(android.app.Dialog.class.cast(org.robolectric.shadows.ShadowDialog.getLatestDialog()).getWindow().getDecorView(), R.id.btnYes);
        waitForToast("Your request for the service has been registered");
        assertTrue(Screens.overHttps("postpaidmanageServices"));
        // Screens.tapRow picks the row by its text, not by position.
        Screens.tapRow(services, "E-Bill");
        View ebill = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) ebill.findViewById(R.id.edtEmail)).setText("Bala.K@mail-1.example.co.in");
        click(ebill, R.id.btnYes);
        waitForToast("E-Bill will be sent to your e-mail address");
    }

    @Test
    public void planChangeListsTheCurrentAndTheNewPlans() {
        MenuNavigationDrawerActivity menu = postpaid();
        Screens.open(menu, "Manage Services", null);
        // The first runnable asks for the plans, and the second opens My Profile before the plans
        // answer arrives.
        Screens.answerLate(() -> Screens.tapRow((ListView) menu.findViewById(R.id.listManageServices), "Change Plan"),
                () -> Screens.open(menu, "My Profile", null)); // the plans come after the user has left
        // The late answer must leave the profile on screen, not pull the user back to the plans.
        assertTrue(Screens.content(menu) instanceof ProfileFragment);
        Screens.open(menu, "Manage Services", null);
        Screens.tapRow((ListView) menu.findViewById(R.id.listManageServices), "Change Plan");
        Screens.idleUntil(() -> Screens.content(menu) instanceof MyPlanChangeFragment);
        Screens.waitFor(menu, "NW599");
        ((android.widget.TabHost) menu.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        Screens.waitFor(menu, "Plan: Northwind 499");
    }

    @Test
    public void eShopOpensInTheBrowserWithTheNumber() {
        MenuNavigationDrawerActivity menu = postpaid();
        ((ListView) menu.findViewById(R.id.right_drawer)).performItemClick(null, 1, 1);
        android.content.Intent next = org.robolectric.Shadows.shadowOf(menu).getNextStartedActivity();
        Browser browser = org.robolectric.Robolectric.buildActivity(Browser.class, next).setup().get();
        org.robolectric.shadows.ShadowWebView web = org.robolectric.Shadows.shadowOf((android.webkit.WebView) browser.findViewById(R.id.BrowserView));
        assertEquals("http://shop.example", web.getLastLoadedUrl());
        // The number goes to the shop page as an mdn header on the load, not in the URL.
        assertEquals(Screens.POSTPAID, web.getLastAdditionalHttpHeaders().get("mdn"));
    }

    @Test
    public void prepaidManageServicesCountsThePacks() {
        MenuNavigationDrawerActivity menu = Screens.signIn(Screens.PREPAID, "prepaid1");
        Screens.open(menu, "Manage Services", null);
        // The prepaid services screen counts three packs before its list is read.
        Screens.idleUntil(() -> menu.findViewById(R.id.txtTotalPacksCount) != null
                && "3".equals(((TextView) menu.findViewById(R.id.txtTotalPacksCount)).getText().toString()));
        String rows = Screens.rows((ListView) menu.findViewById(R.id.listView));
        assertTrue(rows, rows.contains("Local Voice 200"));
    }

    @Test
    public void myProfileShowsTheProfileAndRenamesIt() throws Exception {
        MenuNavigationDrawerActivity menu = postpaid();
        Screens.open(menu, "My Profile", null);
        // The profile answer is shown with the name and the e-mail.
        String shown = Screens.waitFor(menu, "Bala K");
        assertTrue(shown, shown.contains("bala@example.com"));
        ((EditText) menu.findViewById(R.id.edtAliasName)).setText("Bala Home");
        Screens.tap(menu.findViewById(R.id.btnSubmit));
        Screens.waitFor(menu, "Profile name updated");
        Screens.settle(); // the profile as it now stands comes again
        ((EditText) menu.findViewById(R.id.edtEmail)).setText("Bala.K@mail-1.example.co.in");
        Screens.tap(menu.findViewById(R.id.btnSubmit));
        // Runs what is pending, so the update request is there before Screens.asked looks for it.
        Screens.settle();
        // userdetails is one comma-joined value that carries the newly typed e-mail.
        assertTrue(Screens.asked("profileupdatedetails", "userdetails", "5550003333,020,2345678,Bala.K@mail-1.example.co.in,10-12-1990"));
    }

    @Test
    public void changedPasswordSignsInNextTime() {
        MenuNavigationDrawerActivity menu = postpaid();
        Screens.open(menu, "Change Password", null);
        EditText confirm = (EditText) menu.findViewById(R.id.edtConfirmNewPassword);
        ((EditText) menu.findViewById(R.id.edtCurrentPassword)).setText("postpaid1");
        ((EditText) menu.findViewById(R.id.edtNewPassword)).setText("newpass1");
        confirm.setText("newpass2");
        Screens.tap(menu.findViewById(R.id.btnSubmit));
        // Mismatched new and confirm passwords put the error on the confirm field.
        assertEquals("Passwords don't match.", confirm.getError().toString());
        confirm.setText("newpass1");
        Screens.tap(menu.findViewById(R.id.btnSubmit));
        Screens.waitFor(menu, "Your password has been changed");
        assertEquals(com.solsadex.ic.util.CryptoUtil.encrypt("newpass1"), // kept as it is sent, not in the clear
                menu.getSharedPreferences("InstaPrefs", Context.MODE_PRIVATE).getString("USER_PWD", ""));
        // Signing in with the new password must reach the signed-in drawer.
        Screens.signIn(Screens.POSTPAID, "newpass1"); // reaches the signed-in drawer with the new password
    }

    @Test
    public void settingsKeepThePushChoiceAndSendTheTokenAgain() {
        MenuNavigationDrawerActivity menu = postpaid();
        Screens.open(menu, "Settings", null);
        // The box starts checked, so one tap turns push off.
        Screens.tap(menu.findViewById(R.id.chkPushNotification));
        assertEquals(false, AppSettingsFragment.pushEnabled);
        assertEquals(false, menu.getSharedPreferences("InstaPrefs", Context.MODE_PRIVATE).getBoolean("pushEnabled", true));
        // Turning push off also starts DownloadService.
        assertEquals(com.solsadex.ic.push_notification.service.DownloadService.class.getName(),
                org.robolectric.Shadows.shadowOf(menu).getNextStartedService().getComponent().getClassName());
        // Sets the static flag back on, since it stays off after this test.
        AppSettingsFragment.pushEnabled = true;
    }

    @Test
    public void alertsReloadedEmptyShowNoneOfTheLastList() throws Exception {
        MenuNavigationDrawerActivity menu = postpaid();
        click(menu.getSupportActionBar().getCustomView(), R.id.imgAlert);
        Screens.waitFor(menu, "Your bill is ready");
        // This failure answer is set after the alert list has loaded, so it affects only the
        // detail request that follows.
        Screens.answer("getAlterDtl", "[{\"status_code\":\"01\",\"status_desc\":\"Failure\",\"response\":\"Alerts are not available now\"}]");
        ListView alerts = (ListView) menu.findViewById(R.id.listMyAlerts);
        alerts.performItemClick(null, 0, 0);
        Screens.waitFor(menu, "Alerts are not available now");
        // The reload gets an alert list with no entries.
        Screens.answer("myAlert", "[{\"status_code\":\"00\",\"status_desc\":\"Success\",\"response\":{\"myalert_details\":[]}}]");
        Screens.tap(menu.findViewById(R.id.imgReload));
        Screens.idleUntil(() -> alerts.isShown());
        // An empty rows text means none of the earlier list's alerts are left after the empty
        // reload.
        assertEquals("", Screens.rows(alerts));
    }

    @Test
    public void alertsListTheAlertsAndShowTheirDetail() {
        MenuNavigationDrawerActivity menu = postpaid();
        click(menu.getSupportActionBar().getCustomView(), R.id.imgAlert);
        Screens.waitFor(menu, "Your bill is ready");
        ((ListView) menu.findViewById(R.id.listMyAlerts)).performItemClick(null, 0, 0);
        Screens.waitFor(menu, "Your bill of ₹499.00 for November is ready");
        // Opening an alert must not change the drawer: the postpaid My Bills entry is still there.
        assertTrue(Screens.drawerItems(menu, "My Accounts").contains("My Bills")); // still the postpaid menu
    }

    @Test
    public void addMemberListsTheMembersAndTakesANumberWithoutTheContactsPermission() {
        MenuNavigationDrawerActivity menu = postpaid();
        // No contacts permission is granted in this test, yet the member list loads and a number
        // can be typed by hand.
        click(menu.getSupportActionBar().getCustomView(), R.id.imgAddMember);
        Screens.waitFor(menu, "5550001112");
        ((EditText) menu.findViewById(R.id.edtMdn)).setText("5550006666");
        ((EditText) menu.findViewById(R.id.edtUsername)).setText("Meera");
        assertTrue(Screens.content(menu) instanceof AddMembersFragment);
    }

    /** The phone's contacts: one person, for every query. */
    public static class Contacts extends android.content.ContentProvider {
        /**
         * Reports the provider as ready so it can be set up.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Every query gets the same four columns. A contacts query gets contacts 7 and 8. A phones
         * query gets the numbers of the contact id its where text ends with, and nothing else.
         */
        @Override public android.database.Cursor query(android.net.Uri uri, String[] columns, String where, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {"_id", "display_name", "data1", "data2"});
            // Phone-number queries are told apart from contact queries by "phones" in the URI
            // path.
            boolean phones = uri.getPath().contains("phones"); // else the contacts
            // Contact 7 is returned for any contacts query, and for phones queries only when the
            // where text ends with " 7".
            if (!phones || where.endsWith(" 7")) {
                cursor.addRow(new Object[] {7, "Meera Iyer", "5550006666", 2});
            }
            // Contact 7's second number is returned only on its phones query, so the contact has
            // two numbers.
            if (phones && where.endsWith(" 7")) {
                cursor.addRow(new Object[] {7, "Meera Iyer", "5550006667", 1});
            }
            // Contact 8 has one number, and its name begins with the digit 9.
            if (!phones || where.endsWith(" 8")) {
                cursor.addRow(new Object[] {8, "9 Lives Cafe", "5550008888", 3});
            }
            return cursor;
        }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String where, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void contactPickerListsThePhonesContacts() {
        // Registering under the ContactsContract authority routes the picker's queries to
        // Contacts.
        org.robolectric.Robolectric.setupContentProvider(Contacts.class, android.provider.ContactsContract.AUTHORITY);
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.READ_CONTACTS);
        AddContactActivity picker = org.robolectric.Robolectric.buildActivity(AddContactActivity.class).setup().get();
        ListView contacts = (ListView) picker.findViewById(R.id.listView);
        // The list holds both of contact 7's numbers and contact 8, so the picker ran a phones
        // query for each contact.
        Screens.idleUntil(() -> Screens.rows(contacts).contains("Meera Iyer"));
        String rows = Screens.rows(contacts);
        assertTrue(rows, rows.contains("5550006666") && rows.contains("5550006667") && rows.contains("9 Lives Cafe"));
        ((EditText) picker.findViewById(R.id.contactNumberET)).setText("9");
        Screens.idleUntil(() -> !Screens.rows(contacts).contains("Meera Iyer"));
        ((EditText) picker.findViewById(R.id.contactNumberET)).setText("");
        Screens.idleUntil(() -> Screens.rows(contacts).contains("Meera Iyer"));
        Screens.tapRow(contacts, "5550006667");
        // The result extra joins the tapped row's name and number with a colon.
        assertEquals("Meera Iyer:5550006667", org.robolectric.Shadows.shadowOf(picker).getResultIntent().getStringExtra("contacts_result"));
    }

    @Test
    public void addMemberSendsTheOtpAndAddsTheMember() throws Exception {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.READ_CONTACTS);
        MenuNavigationDrawerActivity menu = postpaid();
        click(menu.getSupportActionBar().getCustomView(), R.id.imgAddMember);
        Screens.waitFor(menu, "5550001112");
        ((EditText) menu.findViewById(R.id.edtMdn)).setText("5550006666");
        ((EditText) menu.findViewById(R.id.edtUsername)).setText("Meera");
        Screens.tap(menu.findViewById(R.id.btnAdd));
        // The OTP step is reached either by a dialog mentioning Verify or by a dialog holding the
        // OTP field.
        Screens.idleUntil(() -> Screens.dialogText().contains("Verify") || org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(R.id.edtOtp) != null);
        View otp = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) otp.findViewById(R.id.edtOtp)).setText("123456");
        Screens.tap(otp.findViewById(R.id.btnVerify));
        waitForToast("Member added");
        // The recorded request text holds backslash-escaped quotes around child_mdn, so the test
        // matches that escaped form.
        assertTrue(Screens.requests().contains("\\\"child_mdn\\\":\\\"5550006666"));
        ListView members = (ListView) menu.findViewById(R.id.listEditMembers);
        Screens.idleUntil(() -> Screens.rows(members).contains("5550006666")); // the next member list holds her
    }

    @Test
    public void myUrlsShowTheServersRefusal() throws Exception {
        // A status 30 failure is set for the URL list, and its response text must be shown.
        Screens.answer("getmyurl", "[{\"status_code\":\"30\",\"status_desc\":\"Failure\",\"response\":\"No URLs for this number\"}]");
        MenuNavigationDrawerActivity menu = postpaid();
        ((ListView) menu.findViewById(R.id.right_drawer)).performItemClick(null, 3, 3);
        Screens.waitFor(menu, "No URLs for this number");
    }

    @Test
    public void myUrlsKeepThePermanentOnesAndDeleteTheOthers() throws Exception {
        MenuNavigationDrawerActivity menu = postpaid();
        ((ListView) menu.findViewById(R.id.right_drawer)).performItemClick(null, 3, 3);
        Screens.waitFor(menu, "News");
        com.baoyz.swipemenulistview.SwipeMenuListView urls =
                (com.baoyz.swipemenulistview.SwipeMenuListView) menu.findViewById(R.id.listUrls);
        // The row's swipe menu is opened, and its first button is inside the row's second child.
        urls.openMenu(0);
        Screens.tap(((android.view.ViewGroup) ((android.view.ViewGroup) urls.getChildAt(0)).getChildAt(1)).getChildAt(0));
        // Row 0 is permanent, so delete is refused with a toast.
        waitForToast("Permanent URL cannot be deleted.");
        // Row 2 holds "News" and can be deleted after confirming.
        urls.openMenu(2);
        Screens.tap(((android.view.ViewGroup) ((android.view.ViewGroup) urls.getChildAt(2)).getChildAt(1)).getChildAt(0));
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btnYes);
        Screens.idleUntil(() -> !Screens.rows(urls).contains("News")); // the next list is without it
        // The delete request must carry that row's id.
        assertTrue(Screens.asked("deleteUrl", "id", "U3"));
    }

    @Test
    public void bestDealsListTheDeals() {
        MenuNavigationDrawerActivity menu = postpaid();
        ((ListView) menu.findViewById(R.id.right_drawer)).performItemClick(null, 0, 0);
        Screens.waitFor(menu, "Free caller tune for a month");
    }

    @Test
    public void boosterPacksActivateAPack() throws Exception {
        MenuNavigationDrawerActivity menu = Screens.turn(postpaid()); // the screen turns: the drawer is made anew
        Screens.open(menu, "My Accounts", "Data Booster Packs");
        Screens.waitFor(menu, "Booster 2GB");
        // The button is looked up from the window's decor view, so the whole window is searched.
        click(menu.getWindow().getDecorView(), R.id.btnClick);
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btnYes);
        Screens.idleUntil(() -> Screens.dialogText().contains("Booster 2GB activated"));
        // The list and the activation requests both carry the signed-in number.
        assertTrue(Screens.asked("boosterPacks", "mdn", Screens.POSTPAID));
        assertTrue(Screens.asked("boosterPackActivation", "mdn", Screens.POSTPAID));
        assertTrue(Screens.overHttps("boosterPackActivation"));
    }

    @Test
    public void check4gShowsTheReadiness() {
        MenuNavigationDrawerActivity menu = postpaid();
        // Check 4G Status sits under the Support entry.
        Screens.open(menu, "Support", "Check 4G Status");
        Screens.waitFor(menu, "Your number is 4G ready");
    }
}
