/*
 * Drives the signed-in postpaid drawer through its support, feedback, logout and account screens
 * under Robolectric. Each test opens a screen by drawer group and item, waits for text from the
 * canned answers, then taps through the flow. setUp signs in afresh as the postpaid subscriber
 * before every test, so no screen carries over between tests. Dialog contents are read from the
 * latest Robolectric dialog. Network use is checked with Screens.overHttps and Screens.asked.
 */
package com.solsadex.ic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solsadex.ic.Screens;
import com.solsadex.ic.ym.LoginNavigationDrawerActivity;
import com.solsadex.ic.ym.MenuNavigationDrawerActivity;
import com.solsadex.ic.ym.R;

import org.achartengine.GraphicalView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Support, Feedback, Logout and the postpaid account's bills, offers and promise to pay. */
@RunWith(RobolectricTestRunner.class)
public class SupportScreensTest {

    /**
     * The drawer activity returned by the sign-in. Each test finds the opened screen's views
     * through it, because those screens are shown inside it.
     */
    private MenuNavigationDrawerActivity menu;

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        menu = Screens.signIn(Screens.POSTPAID, "postpaid1");
    }

    @After
    public void tearDown() throws Exception {
        Screens.settle(); // late answers land while this test's screens exist
    }

    /**
     * Root view of the most recently shown dialog, so that buttons such as btnYes and btnSubmit
     * inside it can be found and tapped. It throws a NullPointerException if no dialog has been
     * shown yet.
     */
    private View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void homeShowsThePostpaidSummary() {
        // waitFor returns the screen's text once the amount appears. That text is reused as the
        // assertion message, so a failure shows what was on screen.
        String shown = Screens.waitFor(menu, "Amount Due : ₹499.00");
        assertTrue(shown, shown.contains("Due Date : 15-12-2026") && shown.contains("Credit Limit : ₹2000"));
        // The header joins the service type and the subscriber's number with " | ".
        assertEquals("POSTPAID | 5550002222", ((android.widget.TextView) menu.findViewById(R.id.txtSelectedMdn)).getText().toString());
    }

    @Test
    public void createRequestSubmitsTheChosenCategory() {
        Screens.open(menu, "Support", "Create Request");
        // The category spinner fills only after its answer arrives, so submitting waits until it
        // holds both categories.
        Screens.idleUntil(() -> ((android.widget.Spinner) menu.findViewById(R.id.spnCat)).getCount() == 2);
        ((EditText) menu.findViewById(R.id.edtDescription)).setText("I was charged twice");
        Screens.tap(menu.findViewById(R.id.btnSubmit));
        Screens.idleUntil(() -> Screens.dialogText().contains("Request SR1001 created"));
    }

    @Test
    public void trackRequestListsTheRequestsAndTheirState() {
        Screens.open(menu, "Support", "Track Request");
        Screens.waitFor(menu, "SR1001");
        ((ListView) menu.findViewById(R.id.listCSR)).performItemClick(null, 0, 0);
        Screens.idleUntil(() -> Screens.dialogText().contains("in progress, to be closed by 12-12-2026"));
    }

    @Test
    public void postpaidPlansListTheTopPlans() throws Exception {
        Screens.open(menu, "Support", "Postpaid Plans");
        Screens.waitFor(menu, "Northwind 399");
        // Besides showing the list, the plans request must have gone over HTTPS.
        assertTrue(Screens.overHttps("top5PostPaidPlan"));
    }

    @Test
    public void feedbackFormIsBuiltAndSent() {
        Screens.open(menu, "Feedback", null);
        Screens.waitFor(menu, "How was your experience?");
        LinearLayout form = (LinearLayout) menu.findViewById(R.id.lnrFeedbackHome);
        // The feedback form is built at run time, so the button and the radio group are found by
        // type among its children rather than by id. If there are several buttons, the last one
        // becomes submit.
        View submit = null;
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof android.widget.Button) {
                submit = form.getChildAt(i);
            }
            if (form.getChildAt(i) instanceof android.widget.RadioGroup) {
                android.widget.RadioGroup reach = (android.widget.RadioGroup) form.getChildAt(i);
                Screens.tap(reach.getChildAt(0)); // Store, then Call: each asks for its details
                Screens.tap(reach.getChildAt(1));
            }
        }
        String shown = Screens.texts(form);
        // Only the follow-up question of the last tapped choice may remain: Call's question is
        // shown and Store's is gone.
        assertTrue(shown, shown.contains("Which number did you call?") && !shown.contains("Which store?"));
        Screens.tap(submit);
        // Success is reported by a toast, not a dialog.
        Screens.idleUntil(() -> "Thank you for your feedback".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logoutForgetsTheSignInAndOpensTheLoginDrawer() {
        Screens.open(menu, "Logout", null);
        // Yes in the logout dialog must start the login drawer, clear LOGIN_FLAG in InstaPrefs and
        // finish the menu activity.
        Screens.tap(dialog().findViewById(R.id.btnYes));
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(LoginNavigationDrawerActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(menu.getSharedPreferences("InstaPrefs", Context.MODE_PRIVATE).getBoolean("LOGIN_FLAG", false));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void myBillsListTheBillsAndChartThem() throws Exception {
        Screens.open(menu, "My Accounts", "My Bills");
        Screens.waitFor(menu, "₹450.00");
        LinearLayout chart = (LinearLayout) menu.findViewById(R.id.lnrLayoutBillChart);
        GraphicalView view = (GraphicalView) chart.getChildAt(0);
        // The chart is the first child of its container. Its first series holds one point per
        // bill, which is two here.
        assertEquals(2, ((org.achartengine.model.XYMultipleSeriesDataset) view.dataset).series.get(0).points.size());
        Screens.tap(menu.findViewById(R.id.btnPay));
        Screens.tap(dialog().findViewById(R.id.btnSubmit));
        // A one-element array lets the lambda store the started intent. idleUntil keeps polling
        // until some activity has been started.
        final Intent[] payment = new Intent[1];
        Screens.idleUntil(() -> (payment[0] = shadowOf(menu).getNextStartedActivity()) != null);
        // The payment message joins its fields with '|'. The due amount appears as 499.0, followed
        // by the currency.
        assertEquals("NWIND|5550002222|499.0|INR", payment[0].getStringExtra("msg"));
        assertTrue(Screens.overHttps("paymentreqsdk"));
    }

    @Test
    public void myBillsReloadAfterAFailureShowsTheBillsWithoutTheError() throws Exception {
        // The data property is saved here and restored before the reload. The first request then
        // gets the failure answer and the reload gets the usual bills.
        String data = System.getProperty("standin.data");
        Screens.answer("viewbill", "[{\"status_code\":\"01\",\"status_desc\":\"Failure\",\"response\":\"Bills are not available now\"}]");
        Screens.open(menu, "My Accounts", "My Bills");
        Screens.waitFor(menu, "Bills are not available now");
        // After a failure, neither the chart button nor the pay button is visible.
        assertTrue(!menu.findViewById(R.id.btnBarChart).isShown() && !menu.findViewById(R.id.btnPay).isShown());
        System.setProperty("standin.data", data);
        Screens.tap(menu.findViewById(R.id.imgReload));
        String shown = Screens.waitFor(menu, "₹450.00");
        // The reload must remove the earlier error text and bring back the bar chart control.
        assertTrue(shown, !shown.contains("Bills are not available now") && shown.contains("Bar"));
    }

    @Test
    public void myOffersListTheOffers() throws Exception {
        Screens.open(menu, "My Accounts", "My Offers");
        Screens.waitFor(menu, "OFF129");
        // The offers request must have carried the postpaid number in its mdn field.
        assertTrue(Screens.asked("integration129plansNew", "mdn", Screens.POSTPAID));
    }

    @Test
    public void promiseToPayRecordsThePromise() {
        // answerLate runs the opening first and the typing and tap second. No dialog may appear
        // from that early submit.
        Screens.answerLate(() -> Screens.open(menu, "My Accounts", "Promise To Pay"), () -> {
            ((EditText) menu.findViewById(R.id.edtAmtPTP)).setText("499");
            Screens.tap(menu.findViewById(R.id.btnSubmit)); // before the payment modes have come
        });
        assertTrue(Screens.dialogText().isEmpty());
        // The three payment modes must be loaded before the submits that are expected to work.
        Screens.idleUntil(() -> ((android.widget.Spinner) menu.findViewById(R.id.spnCat)).getCount() == 3);
        ((EditText) menu.findViewById(R.id.edtAmtPTP)).setText(".");
        Screens.tap(menu.findViewById(R.id.btnSubmit));
        assertEquals("Please enter amount", ((EditText) menu.findViewById(R.id.edtAmtPTP)).getError().toString());
        ((EditText) menu.findViewById(R.id.edtAmtPTP)).setText("499");
        Screens.tap(menu.findViewById(R.id.btnSubmit));
        // A confirmation dialog comes first, and only its Yes sends the promise.
        Screens.tap(dialog().findViewById(R.id.btnYes));
        Screens.idleUntil(() -> Screens.dialogText().contains("Your promise to pay has been recorded"));
    }
}
