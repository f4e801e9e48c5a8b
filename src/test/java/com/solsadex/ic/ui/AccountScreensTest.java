/*
 * Checks the My Accounts entries of the signed-in menu for one postpaid and one prepaid number.
 * Each test signs in, opens an entry with Screens.open, and waits with Screens.waitFor for text
 * the answer should put on screen. Screens.asked and Screens.overHttps then check which call the
 * screen made, with which parameter value, and whether it went over HTTPS. Some tests first swap a
 * call's answer with Screens.answer to reach the failure paths. The helpers pair each number with
 * its password, so a test only names the entry.
 */
package com.solsadex.ic.ui;

import static org.junit.Assert.assertTrue;

import com.solsadex.ic.Screens;
import com.solsadex.ic.ym.MenuNavigationDrawerActivity;
import com.solsadex.ic.ym.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My Accounts: each entry of the drawer shows what the back end answers for the signed-in number. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Before
    public void setUp() throws Exception {
        Screens.reset();
    }

    @After
    public void tearDown() throws Exception {
        Screens.settle(); // late answers land while this test's screens exist
    }

    /**
     * Signs in, then opens the given item under My Accounts, and returns the menu activity that
     * now shows it.
     */
    private static MenuNavigationDrawerActivity open(String mdn, String password, String item) {
        MenuNavigationDrawerActivity menu = Screens.signIn(mdn, password);
        Screens.open(menu, "My Accounts", item);
        return menu;
    }

    private static MenuNavigationDrawerActivity postpaid(String item) {
        return open(Screens.POSTPAID, "postpaid1", item);
    }

    private static MenuNavigationDrawerActivity prepaid(String item) {
        return open(Screens.PREPAID, "prepaid1", item);
    }

    @Test
    public void myPlanShowsThePostpaidTariff() throws Exception {
        // waitFor returns the text it found, and the test reuses it for further checks on the same
        // screen.
        String shown = Screens.waitFor(postpaid("My Plan"), "Plan: Northwind 499");
        assertTrue(shown, shown.contains("Monthly Rental: ₹499"));
        assertTrue(Screens.overHttps("myplanPostpaid"));
    }

    @Test
    public void myPlanShowsThePrepaidTariff() throws Exception {
        // The prepaid number's plan is read from a different call than the postpaid one.
        Screens.waitFor(prepaid("My Plan"), "Local calls 1p/sec");
        assertTrue(Screens.overHttps("myplanPrepaid"));
    }

    @Test
    public void myPaymentsListsThePayments() throws Exception {
        Screens.waitFor(postpaid("My Payments"), "₹499.00");
        // The payments request must carry the signed-in number as mdn.
        assertTrue(Screens.asked("getlast3payments", "mdn", Screens.POSTPAID));
    }

    @Test
    public void theEntryLastPickedOpensAgainAfterHome() throws Exception {
        MenuNavigationDrawerActivity menu = postpaid("My Payments");
        Screens.waitFor(menu, "₹499.00");
        // Home is a top entry, so it is opened with null as the item.
        Screens.open(menu, "Home", null);
        assertTrue(Screens.content(menu) instanceof HomeFragment);
        // Reopening the entry after Home must bring back MyPaymentsFragment, and the payments must
        // show again.
        Screens.open(menu, "My Accounts", "My Payments");
        assertTrue(Screens.content(menu) instanceof MyPaymentsFragment);
        Screens.waitFor(menu, "₹499.00");
    }

    @Test
    public void lastRechargeShowsTheRechargeInRupees() {
        Screens.waitFor(prepaid("Last Recharge"), "Last recharge of ₹ 199");
    }

    @Test
    public void myPacksListsPostpaidAndPrepaidPacks() throws Exception {
        Screens.waitFor(postpaid("My Packs"), "Data 10GB");
        assertTrue(Screens.asked("mypacks", "mdn", Screens.POSTPAID));
    }

    @Test
    public void myPacksListsPrepaidPacks() {
        Screens.waitFor(prepaid("My Packs"), "Data 6GB");
    }

    @Test
    public void dataUsageShowsTheTotalsForTheDates() {
        MenuNavigationDrawerActivity menu = postpaid("My Data Usage");
        // The View button exists only once the fragment is laid out, so the test waits for it
        // before tapping.
        Screens.idleUntil(() -> menu.findViewById(R.id.btnView) != null);
        Screens.tap(menu.findViewById(R.id.btnView));
        // Usage is shown in GBs, MBs and KBs parts, and the shown text must also hold a smaller
        // total of 200 MBs.
        String shown = Screens.waitFor(menu, "2 GBs 100 MBs 0 KBs");
        assertTrue(shown, shown.contains("200 MBs"));
    }

    @Test
    public void dataUsageReloadsTheSameDatesAfterAFailure() throws Exception {
        // The standin.data property is saved before Screens.answer swaps in a failure with status
        // 01, so it can be put back before the reload.
        String data = System.getProperty("standin.data");
        Screens.answer("getTotalDataUsage", "[{\"status_code\":\"01\",\"status_desc\":\"Failure\",\"response\":\"Usage is not available now\"}]");
        MenuNavigationDrawerActivity menu = postpaid("My Data Usage");
        Screens.idleUntil(() -> menu.findViewById(R.id.btnView) != null);
        Screens.tap(menu.findViewById(R.id.btnView));
        Screens.waitFor(menu, "Usage is not available now");
        System.setProperty("standin.data", data); // the data file's own answer again
        // The reload icon repeats the request after the failure. The request must use the same
        // start date that the field still shows.
        Screens.tap(menu.findViewById(R.id.imgReload));
        String shown = Screens.waitFor(menu, "2 GBs 100 MBs 0 KBs");
        assertTrue(shown, !shown.contains("Usage is not available now"));
        String start = ((android.widget.EditText) menu.findViewById(R.id.edtStartDate)).getText().toString();
        // Reversing the three parts of the field text turns dd-MM-yyyy into the yyyy-MM-dd form
        // the request must carry.
        String[] day = start.split("-"); // shown dd-MM-yyyy, asked yyyy-MM-dd
        assertTrue(start, Screens.asked("getTotalDataUsage", "startDate", day[2] + "-" + day[1] + "-" + day[0]));
    }

    @Test
    public void callRecordsListTheCalls() {
        Screens.waitFor(prepaid("Call Records"), "5550009999");
    }

    @Test
    public void vasPacksListThePacksInTheDrawer() {
        MenuNavigationDrawerActivity menu = postpaid("VAS Packs");
        // A count of "2" means the packs have loaded. Tapping the count then shows the pack list
        // that is read below.
        Screens.idleUntil(() -> menu.findViewById(R.id.txtTotalPacksCount) != null
                && "2".equals(((android.widget.TextView) menu.findViewById(R.id.txtTotalPacksCount)).getText().toString()));
        Screens.tap(menu.findViewById(R.id.txtTotalPacksCount));
        String rows = Screens.rows((android.widget.ListView) menu.findViewById(R.id.listViewPacks));
        assertTrue(rows, rows.contains("Cricket Alerts") && rows.contains("News Daily"));
    }

    @Test
    public void freeUnitsShowTheAllowances() throws Exception {
        // Screens.turn returns the menu activity as it is after the turn, and the rest of the test
        // uses that instance.
        MenuNavigationDrawerActivity menu = Screens.turn(Screens.signIn(Screens.POSTPAID, "postpaid1")); // the screen turns
        Screens.open(menu, "My Accounts", "Free Units");
        Screens.waitFor(menu, "Local Voice");
        assertTrue(Screens.asked("FreeUnitsPostpaid", "mdn", Screens.POSTPAID));
    }

    @Test
    public void myBalanceShowsTheRefusalWhenTheServerHasNone() throws Exception {
        // A status 05 failure is set for the balance call, and the screen must show its response
        // text as sent.
        Screens.answer("prepaidMybalance", "[{\"status_code\":\"05\",\"status_desc\":\"Failure\",\"response\":\"Balance not available now\"}]");
        Screens.waitFor(prepaid("My Balance"), "Balance not available now");
    }

    @Test
    public void myBalanceShowsEachBalance() throws Exception {
        // Balances are shown with the rupee sign and two decimals.
        String shown = Screens.waitFor(prepaid("My Balance"), "Main Balance");
        assertTrue(shown, shown.contains("₹125.50"));
        assertTrue(Screens.overHttps("prepaidMybalance"));
    }
}
