/*
 * Robolectric tests that sign a prepaid or postpaid subscriber in through Screens and check what
 * the opened MenuNavigationDrawerActivity shows: home content with balance and expiry, the segment
 * colour of the first item, the banner count, the header colour and an update dialog.
 * Screens.reset runs before each test and Screens.settle after it, and the tests that change a
 * back-end answer call Screens.answer before signIn.
 */
package com.solsadex.ic.ym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solsadex.ic.Screens;
import com.solsadex.ic.ui.HomeFragment;
import com.solsadex.ic.util.AppGlobals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        Screens.reset();
    }

    @After
    public void tearDown() throws Exception {
        Screens.settle(); // late answers land while this test's screens exist
    }

    @Test
    public void prepaidSignInOpensHomeWithBalance() {
        MenuNavigationDrawerActivity menu = Screens.signIn(Screens.PREPAID, "prepaid1");
        assertTrue(Screens.content(menu) instanceof HomeFragment);
        // waitFor hands back the shown text, which the next assertion searches for the expiry date
        // and prints as its failure message.
        String shown = Screens.waitFor(menu, "Main Balance : ₹125.50");
        assertTrue(shown, shown.contains("Expiry Date : 31-12-2026"));
        assertEquals("#e5c100", AppGlobals.items.get(0).getSegColor());
        android.support.v4.view.ViewPager banners = (android.support.v4.view.ViewPager) menu.findViewById(R.id.bannerPager);
        assertEquals(1, banners.getAdapter().getCount());
    }

    @Test
    public void silverSubscriberGetsTheSilverHeader() throws Exception {
        // Registered before signIn so the answer is in place when sign-in asks for CustomerSeg.
        Screens.answer("CustomerSeg", "[{\"status_code\":\"00\",\"status_desc\":\"Success\",\"response\":[{\"customerSeg\":\"Silver\"}]}]");
        MenuNavigationDrawerActivity menu = Screens.signIn(Screens.POSTPAID, "postpaid1");
        android.widget.TextView header = (android.widget.TextView) menu.findViewById(R.id.txtSelectedMdn);
        // The cast needs the header's background to be a ColorDrawable; any other drawable fails
        // the test with a ClassCastException.
        assertEquals(android.graphics.Color.parseColor("#C0C0C0"), ((android.graphics.drawable.ColorDrawable) header.getBackground()).getColor());
    }

    @Test
    public void formSignInOffersTheNewerVersion() throws Exception {
        // Starts from the login cases of the file named by the standin.data property; without that
        // property Paths.get gets null and throws.
        org.json.JSONArray login = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get(System.getProperty("standin.data"))), "UTF-8")).getJSONArray("login");
        for (int i = 0; i < login.length(); i++) {
            org.json.JSONObject answer = login.getJSONObject(i).optJSONObject("response");
            // Only responses that carry a version entry are changed; every other login case keeps
            // its answer.
            if (answer != null && answer.has("version")) {
                answer.put("version", new org.json.JSONObject().put("version", "2.2.0").put("status", "0").put("message", "InstaCare 2.2.0 is out"));
            }
        }
        Screens.answer("login", login.toString());
        Screens.signIn(Screens.POSTPAID, "postpaid1");
        // Passes once a dialog's text contains the message put into the version entry.
        Screens.idleUntil(() -> Screens.dialogText().contains("InstaCare 2.2.0 is out"));
    }
}
