/*
 * Exercises the sign-in drawer before anyone is signed in. setUp builds a fresh
 * LoginNavigationDrawerActivity for each test. Tests reach each screen either through pick, which
 * clicks a drawer position, or through the form fields and buttons. Network answers are awaited
 * with Screens.idleUntil or Screens.waitFor, and toasts and dialogs are read through Robolectric's
 * shadows. receiveSms delivers an operator SMS as a platform broadcast, so the OTP dialog can fill
 * itself.
 */
package com.solsadex.ic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.solsadex.ic.Screens;
import com.solsadex.ic.ym.LoginNavigationDrawerActivity;
import com.solsadex.ic.ym.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sign-in drawer's entries, before anyone is signed in. */
@RunWith(RobolectricTestRunner.class)
public class PreLoginScreensTest {

    /**
     * Rebuilt in setUp before every test, so no test sees another test's screen state.
     */
    private LoginNavigationDrawerActivity login;

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        login = Robolectric.buildActivity(LoginNavigationDrawerActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        Screens.settle(); // late answers land while this test's screens exist
    }

    /**
     * Clicks the drawer row at this position, then idles the main looper so the fragment change
     * runs. The tests use positions 1 to 8 for Registration, Forgot Password, New Connection, MNP,
     * Store Locator, FAQs, Share and About Us.
     */
    private void pick(int position) {
        ((ListView) login.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
        // Without idling, the new fragment would not be in place for the next findViewById.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private void waitForToast(String text) {
        Screens.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The operator's SMS as the phone delivers it: a GSM deliver PDU from an alphanumeric sender. */
    private static void receiveSms(String from, String text) throws Exception {
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        byte[] sender = com.android.internal.telephony.GsmAlphabet.stringToGsm7BitPacked(from);
        // The third byte is computed from the sender length. For the 11-character sender used
        // below, (11 * 7 + 3) / 4 gives 20.
        pdu.write(new byte[] {0x00, 0x04, (byte) ((from.length() * 7 + 3) / 4), (byte) 0xD0});
        // The first byte the packer returns is left out, and only the packed sender characters
        // follow.
        pdu.write(sender, 1, sender.length - 1);
        pdu.write(new byte[] {0x00, 0x00, 0x62, 0x21, 0x11, 0x01, 0x00, 0x00, 0x00});
        pdu.write(com.android.internal.telephony.GsmAlphabet.stringToGsm7BitPacked(text));
        // The PDU goes in a "pdus" array with the "3gpp" format in the broadcast action the
        // platform uses for incoming SMS. Idling the looper then delivers it to registered
        // receivers.
        org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void signIn(String mdn, String password) {
        type(R.id.edtMdn, mdn);
        type(R.id.edtPassword, password);
        Screens.tap(login.findViewById(R.id.btnLogin));
    }

    @Test
    public void rechargeEntryOpensInstantPayForTheNumber() {
        View entry = login.findViewById(R.id.linRecharge);
        // The entry's texts are the failure message, so a miss shows what the entry holds.
        assertTrue(Screens.texts(entry), Screens.texts(entry).contains("Instant Pay / Recharge"));
        Screens.tap(entry);
        View pay = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Screens.texts(pay), Screens.texts(pay).contains("Mobile Number"));
        ((EditText) pay.findViewById(R.id.edtMdn)).setText("5550001112");
        Screens.tap(pay.findViewById(R.id.btnOK));
        // The Instant Pay dialog's OK opens the prepaid packs for the typed number, without
        // signing in.
        Screens.idleUntil(() -> Screens.content(login) instanceof PrepaidPacksFragment);
        Screens.waitFor(login, "₹50");
    }

    @Test
    public void wrongPasswordIsRefused() {
        signIn(Screens.POSTPAID, "wrong1");
        waitForToast("Invalid mobile number or password");
        // After the refusal, no activity may have been started.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void newDeviceSignInAsksForTheOtpThenSignsIn() throws Exception {
        signIn("5550005555", "secret1");
        waitForToast("Enter the OTP sent to your number");
        View otp = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) otp.findViewById(R.id.edtOtp)).setText("111111");
        Screens.tap(otp.findViewById(R.id.btnVerify));
        waitForToast("Wrong OTP");
        // Receiving the SMS must put its six-digit code into the still-open OTP field.
        receiveSms("RM-Reliance", "Your InstaCare OTP is 123456. Do not share it.");
        assertEquals("123456", ((EditText) otp.findViewById(R.id.edtOtp)).getText().toString());
        Screens.tap(otp.findViewById(R.id.btnVerify));
        // The correct code closes the dialog and leaves the login form shown.
        Screens.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Screens.content(login) instanceof LoginFragment);
        // the device is verified now: Login again signs in
        signIn("5550005555", "secret1");
        final Intent[] next = new Intent[1];
        Screens.idleUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().endsWith("MenuNavigationDrawerActivity"));
        // The first entry of AppGlobals.items holds the balance from the sign-in answer, formatted
        // with two decimals.
        assertEquals("₹42.00", com.solsadex.ic.util.AppGlobals.items.get(0).getBalance());
    }

    @Test
    public void otherOperatorsCustomerIsOfferedTheSwitch() throws Exception {
        // The city answers are set before signing in, because the MNP form asks for the first
        // state's cities as soon as it opens.
        noCitiesInKarnataka();
        signIn("5550007777", "secret1");
        Screens.idleUntil(() -> Screens.dialogText().contains("would you like to switch to Northwind?"));
        // The positive button accepts the switch, and the started intent must be MNPActivity.
        Screens.tap(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MNPActivity.class.getName(), next.getComponent().getClassName());
        MNPActivity mnp = Robolectric.buildActivity(MNPActivity.class, next).setup().get();
        // The number typed at sign-in must arrive in the MNP form.
        assertEquals("5550007777", ((EditText) mnp.findViewById(R.id.mobileNumET)).getText().toString());
        // Two states must be loaded, and the cities must have been asked for the first state,
        // Karnataka.
        Screens.idleUntil(() -> ((Spinner) mnp.findViewById(R.id.stateSP)).getCount() == 2
                && Screens.asked("getCityPin", "stateValue", "Karnataka"));
        ((Spinner) mnp.findViewById(R.id.stateSP)).setSelection(1);
        Screens.idleUntil(() -> ((Spinner) mnp.findViewById(R.id.citySP)).getCount() == 2);
        Screens.tap(mnp.findViewById(R.id.resetBtn));
        // Reset clears the form but must keep the mobile number.
        assertEquals("5550007777", ((EditText) mnp.findViewById(R.id.mobileNumET)).getText().toString());
    }

    @Test
    public void loginFormChecksTheFieldsBeforeSending() {
        // "55500" has 5 digits, short of 10, and "ab" has 2 characters, short of the minimum of 4,
        // so both fields get errors.
        signIn("55500", "ab");
        assertEquals("Mobile number should be 10 digits", ((EditText) login.findViewById(R.id.edtMdn)).getError().toString());
        assertEquals("Password should be minimum 4 & maximum 15 characters",
                ((EditText) login.findViewById(R.id.edtPassword)).getError().toString());
    }

    @Test
    public void unregisteredNumberIsSentToRegistration() {
        signIn("5550009999", "secret1");
        // An unregistered number is moved to the registration form, with a dialog saying why.
        Screens.idleUntil(() -> Screens.content(login) instanceof RegistrationFragment);
        assertTrue(Screens.dialogText().contains("This number is not registered"));
    }

    @Test
    public void registrationVerifiesTheOtpAndReturnsToLogin() throws Exception {
        pick(1);
        type(R.id.edtMdn, "5550004444");
        type(R.id.edtUsername, "asha");
        type(R.id.edtPassword, "pass1");
        type(R.id.edtConfirmNewPassword, "pass1");
        Screens.tap(login.findViewById(R.id.btnSubmit));
        waitForToast("Registration Successful, Please enter OTP!");
        View otp = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) otp.findViewById(R.id.edtOtp)).setText("123456");
        Screens.tap(otp.findViewById(R.id.btnVerify));
        Screens.idleUntil(() -> Screens.content(login) instanceof LoginFragment);
        assertTrue(Screens.dialogText().contains("Your number is verified. Please log in."));
        // Both the registration and the OTP check must have gone out over HTTPS.
        assertTrue(Screens.overHttps("reguser") && Screens.overHttps("otpverification"));
    }

    @Test
    public void forgotPasswordSendsThePassword() {
        pick(2);
        type(R.id.edtMdn, Screens.POSTPAID);
        Screens.tap(login.findViewById(R.id.btnSubmit));
        waitForToast("Password has been sent to your Mobile number!!!");
    }

    /** The first state, chosen as the form opens, has no cities yet. */
    private static void noCitiesInKarnataka() throws Exception {
        // The first answer applies only when stateValue is Karnataka and holds no cities. The
        // second covers every other state and holds two.
        Screens.answer("getCityPin", "[{\"when\":{\"stateValue\":\"Karnataka\"},\"status_code\":\"00\",\"status_desc\":\"Success\",\"response\":[]},"
                + "{\"status_code\":\"00\",\"status_desc\":\"Success\",\"response\":[{\"CITY\":\"Pune\",\"PIN\":\"411\"},{\"CITY\":\"Mumbai\",\"PIN\":\"400\"}]}]");
    }

    private void fillConnectionForm(int entry) throws Exception {
        noCitiesInKarnataka();
        pick(entry);
        // The form opens with two states loaded. Choosing the second one asks for its cities.
        Screens.idleUntil(() -> ((Spinner) login.findViewById(R.id.stateSP)).getCount() == 2);
        ((Spinner) login.findViewById(R.id.stateSP)).setSelection(1);
        // Requiring Pune first shows the city list came from the two-city answer, not from the
        // empty Karnataka one.
        Screens.idleUntil(() -> ((Spinner) login.findViewById(R.id.citySP)).getCount() == 2
                && "Pune".equals(((Spinner) login.findViewById(R.id.citySP)).getItemAtPosition(0)));
        type(R.id.fullNameET, "Asha Rao");
        type(R.id.mobileNumET, "9876543210");
        type(R.id.emailET, "asha@example.com");
        type(R.id.addressET, "12 Lake Road");
        type(R.id.postPinCodeET, "001");
        type(R.id.appoDateET, "15-12-2026");
        Screens.tap(login.findViewById(R.id.submitBtn));
    }

    @Test
    public void newConnectionRequestIsRegistered() throws Exception {
        fillConnectionForm(3);
        // New Connection, at entry 3, and MNP, at entry 4, share this form and its confirmation
        // text.
        waitForToast("Your request is registered. Our executive will visit you.");
    }

    @Test
    public void mnpRequestIsRegistered() throws Exception {
        fillConnectionForm(4);
        waitForToast("Your request is registered. Our executive will visit you.");
        assertTrue(Screens.overHttps("insertMNPInfo"));
    }

    @Test
    public void storeLocatorFindsTheStore() {
        pick(5);
        type(R.id.edtPincode, "411001");
        Screens.tap(login.findViewById(R.id.imgSearch));
        Screens.waitFor(login, "Northwind Store, FC Road, Pune 411001");
    }

    @Test
    public void faqsAskTheServiceTypeAndListTheQuestions() {
        pick(6);
        // The first runnable starts the FAQ request by choosing prepaid. The second runs before
        // that answer lands, moving the user to About Us.
        Screens.answerLate(() -> {
            Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnPrepaid));
            shadowOf(Looper.getMainLooper()).idle();
        }, () -> pick(8)); // the questions come after the user has gone to About Us
        // About Us must still be on screen after the late FAQ answer.
        Screens.waitFor(login, "Version: 2.1.7");
        // Opening FAQs again must still work and list the prepaid questions.
        pick(6);
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnPrepaid));
        Screens.waitFor(login, "Recharge");
    }

    @Test
    public void shareOffersTheApp() {
        pick(7);
        // Share starts a chooser, and the share intent sits inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must hold the app's package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.solsadex.ic.ym"));
    }

    @Test
    public void aboutUsShowsTheVersion() {
        pick(8);
        Screens.waitFor(login, "Version: 2.1.7");
    }
}
