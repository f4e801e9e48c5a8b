/*
 * Sends a login request through PostRequestTask under Robolectric and checks the decrypted answer,
 * once for a good password and once for a wrong one. Each field is encrypted with CryptoUtil, and
 * then the whole JSON body is encrypted again. The task reports back through the Host activity's
 * ResultCallback. login keeps idling the main looper until that callback has stored a response or
 * 20 seconds have passed, and StandInServer is started once for the class before any request.
 */
package com.solsadex.ic.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.solsadex.standin.StandInServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The login request, built as LoginFragment builds it, through PostRequestTask to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PostRequestTaskTest {

    /**
     * Minimal activity that only records the action and the response it is called back with. The
     * state argument is ignored.
     */
    public static class Host extends Activity implements PostRequestTask.ResultCallback {
        String action;
        String response;

        @Override
        public void onResult(int state, String action, String response) {
            this.action = action;
            this.response = response;
        }
    }

    @BeforeClass
    public static void standIn() throws Exception {
        StandInServer.ensureStarted();
    }

    private static JSONObject login(String mdn, String password) throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        JSONObject request = new JSONObject();
        request.put("mdn", CryptoUtil.encrypt(mdn));
        request.put("password", CryptoUtil.encrypt(password));
        request.put("os", CryptoUtil.encrypt("Android"));
        request.put("version", CryptoUtil.encrypt("2.1.7"));
        // The action name "LOGIN_API" must come back unchanged in onResult, which the assert below
        // checks.
        new PostRequestTask(null, host, "LOGIN_API", CryptoUtil.encrypt(request.toString()),
                "http://api.example/portal2/service/loginprocess/login/android/", true).execute();
        // Polls every 10 ms, running whatever the task has posted to the main looper. If 20
        // seconds pass with no response, action is still null and the assert fails.
        long deadline = System.currentTimeMillis() + 20000;
        while (host.response == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("LOGIN_API", host.action);
        return new JSONObject(host.response);
    }

    @Test
    public void loginAnswerDecryptsToTheSubscriber() throws Exception {
        JSONObject answer = login("5550001111", "prepaid1");
        // Every field of the answer is encrypted, the status code included. The response field
        // decrypts to further JSON holding the subscriber.
        assertEquals("00", CryptoUtil.decrypt(answer.getString("status_code")));
        JSONObject subscriber = new JSONObject(CryptoUtil.decrypt(answer.getString("response")));
        assertEquals("PREPAID", subscriber.getString("service_type"));
        assertEquals("₹125.50", subscriber.getJSONObject("PREPAID").getString("main_balance"));
    }

    @Test
    public void wrongPasswordAnswersAFailureCode() throws Exception {
        JSONObject answer = login("5550002222", "wrong");
        assertEquals("01", CryptoUtil.decrypt(answer.getString("status_code")));
        assertEquals("Invalid mobile number or password", CryptoUtil.decrypt(answer.getString("response")));
    }
}
