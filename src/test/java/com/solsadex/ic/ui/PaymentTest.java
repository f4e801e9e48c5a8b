/*
 * Follows Pay / Recharge Any from the signed-in menu to the payment page and back. rechargeTopUp
 * opens the entry, enters a prepaid number, activates its top-up, and returns the intent aimed at
 * PaymentOptions. outcome builds that page, follows the intent it starts back to the menu
 * activity, and returns the dialog text that reports the result. PaymentOptions.answerPaid decides
 * whether the page reports paid, and tearDown turns it back off after each test.
 */
package com.solsadex.ic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.billdesk.sdk.PaymentOptions;
import com.solsadex.ic.Screens;
import com.solsadex.ic.util.AlertState;
import com.solsadex.ic.ym.MenuNavigationDrawerActivity;
import com.solsadex.ic.ym.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Pay / Recharge Any: a prepaid number's recharge goes to the payment page and its outcome comes back. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Before
    public void setUp() throws Exception {
        Screens.reset();
    }

    @After
    public void tearDown() throws Exception {
        Screens.settle();
        // Turns back off the paid answer that rechargeAnswersPaidWhenThePageIsPaid switches on.
        PaymentOptions.answerPaid(false);
    }

    /**
     * Each call looks up the dialog shown last, so after a tap it can return a different dialog
     * than the call before.
     */
    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Recharges a prepaid number with its top-up and returns the payment page that opens. */
    private static Intent rechargeTopUp(MenuNavigationDrawerActivity menu, String mdn, String amount) {
        Screens.open(menu, "Pay / Recharge Any", null);
        ((EditText) dialog().findViewById(R.id.edtMdn)).setText(mdn);
        Screens.tap(dialog().findViewById(R.id.btnOK));
        // After OK, the content must become PrepaidPacksFragment and its activate button must
        // exist before it is tapped.
        Screens.idleUntil(() -> Screens.content(menu) instanceof PrepaidPacksFragment
                && menu.findViewById(R.id.btnActivate) != null);
        // The pack price must be on screen before the top-up is activated.
        Screens.waitFor(menu, "₹81.75");
        Screens.tap(menu.findViewById(R.id.btnActivate));
        // The amount field comes filled in with the top-up's price, rupee sign included, and the
        // caller passes the expected text.
        assertEquals(amount, ((EditText) dialog().findViewById(R.id.edtAmtPay)).getText().toString());
        Screens.tap(dialog().findViewById(R.id.btnSubmit));
        final Intent[] payment = new Intent[1];
        // Recorded intents are taken and dropped until one names PaymentOptions.
        Screens.idleUntil(() -> (payment[0] = shadowOf(menu).getNextStartedActivity()) != null
                && payment[0].getComponent().getClassName().equals(PaymentOptions.class.getName()));
        return payment[0];
    }

    private static String outcome(MenuNavigationDrawerActivity menu, Intent payment) {
        PaymentOptions page = Robolectric.buildActivity(PaymentOptions.class, payment).setup().get();
        // The page finishes during its own setup, with no user input.
        assertTrue(page.isFinishing());
        Intent back = shadowOf(page).getNextStartedActivity();
        // The intent the page starts must lead back to the menu activity, which is built here to
        // receive the result.
        assertEquals(MenuNavigationDrawerActivity.class.getName(), back.getComponent().getClassName());
        MenuNavigationDrawerActivity after = Robolectric.buildActivity(MenuNavigationDrawerActivity.class, back).setup().get();
        // The text is read only once a dialog shows some.
        Screens.idleUntil(() -> !Screens.dialogText().isEmpty());
        // After the result is shown, AlertState.paymentCompleted is false in both the paid and the
        // unpaid cases.
        assertEquals(false, AlertState.paymentCompleted);
        return Screens.dialogText();
    }

    @Test
    public void rechargeAnswersUnpaidFromThePaymentPage() throws Exception {
        MenuNavigationDrawerActivity menu = Screens.signIn(Screens.POSTPAID, "postpaid1");
        Intent payment = rechargeTopUp(menu, "5550001112", "₹50");
        assertTrue(Screens.overHttps("instancePay") && Screens.overHttps("PrepaidPlanDetailsDynamic") && Screens.overHttps("paymentreqsdk"));
        // The msg extra is pipe-joined: "NWIND", the number, the amount without the rupee sign,
        // then "INR". For a top-up shown as ₹50, the amount field is 50.
        assertEquals("NWIND|5550001112|50|INR", payment.getStringExtra("msg"));
        assertEquals("token-1", payment.getStringExtra("token"));
        String shown = outcome(menu, payment);
        assertTrue(shown, shown.contains("NWIND|5550001112|50|INR|0399"));
    }

    @Test
    public void postpaidNumberPaysTheAmountTyped() throws Exception {
        // Signed in as the prepaid number, the user pays for the postpaid number, so a typed
        // amount is asked for instead of packs.
        MenuNavigationDrawerActivity menu = Screens.signIn(Screens.PREPAID, "prepaid1");
        Screens.open(menu, "Pay / Recharge Any", null);
        ((EditText) dialog().findViewById(R.id.edtMdn)).setText(Screens.POSTPAID);
        Screens.tap(dialog().findViewById(R.id.btnOK));
        Screens.idleUntil(() -> dialog().findViewById(R.id.edtAmtPay) != null);
        EditText amount = (EditText) dialog().findViewById(R.id.edtAmtPay);
        // A lone "." is refused with an error on the field. A typed "120" then goes out as
        // "120.00".
        amount.setText(".");
        Screens.tap(dialog().findViewById(R.id.btnSubmit));
        assertEquals("Please enter amount", amount.getError().toString());
        amount.setText("120");
        Screens.tap(dialog().findViewById(R.id.btnSubmit));
        final Intent[] payment = new Intent[1];
        // Here any recorded intent is accepted, because only one is started after the submit.
        Screens.idleUntil(() -> (payment[0] = shadowOf(menu).getNextStartedActivity()) != null);
        assertEquals("NWIND|5550002222|120.00|INR", payment[0].getStringExtra("msg"));
        assertTrue(Screens.overHttps("instancePay") && Screens.overHttps("paymentreqsdk"));
    }

    @Test
    public void rechargeAnswersPaidWhenThePageIsPaid() {
        MenuNavigationDrawerActivity menu = Screens.signIn(Screens.POSTPAID, "postpaid1");
        Intent payment = rechargeTopUp(menu, Screens.PREPAID, "₹100");
        assertEquals("NWIND|5550001111|100|INR", payment.getStringExtra("msg"));
        // The paid answer is switched on after the payment intent exists but before the page is
        // built, because the page answers during its setup.
        PaymentOptions.answerPaid(true);
        String shown = outcome(menu, payment);
        assertTrue(shown, shown.contains("|0300"));
    }
}
