/*
 * Fetches a live chat feedback form for the current number and renders it on this screen. onCreate
 * binds the container views and starts an encrypted POST. onResult decrypts the reply; for the
 * fetch tag it hands the form data to FeedbackForm to fill the layout, while any other tag shows
 * the message and closes the screen.
 */
package com.solsadex.ic.ym;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.FeedbackForm;
import com.solsadex.ic.util.PostRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LivechatFeedbackActivity extends Activity implements PostRequestTask.ResultCallback {

    /**
     * Context used for toasts, the request task and the form builder; it is set in onCreate before
     * the fetch starts.
     */
    private Activity activity;

    private LinearLayout feedbackLayout;
    private TextView welcomeText;

    PostRequestTask feedbackTask;

    private boolean loaded=false;

    private void fetchLivechatFeedback(String mdn){

        try {
            JSONObject requestObject=new JSONObject();
            // The number is encrypted on its own, and then the whole JSON object is encrypted
            // again, so the payload is wrapped twice.
            requestObject.put("mdn",CryptoUtil.encrypt(mdn));
            String payload=CryptoUtil.encrypt(requestObject.toString());
            String url="https://service.example/instacare2/service/loginprocess/getLiveChatFeedback/ANDROID/";
            // onResult switches on this tag to tell the fetch apart from other results delivered
            // to the same callback.
            feedbackTask=new PostRequestTask(null, activity, "GET_LIVECHAT_FEEDBACK", payload, url, false);
            feedbackTask.execute();

        } catch(JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(int status_code, String tag, String response) {

        if(response!=null){

            try {
                JSONObject respObj = new JSONObject(response);
                String statusCode = CryptoUtil.decrypt(respObj.getString("status_code"));
                String responseMessage = CryptoUtil.decrypt(respObj.getString("response"));

                // Both fields arrive encrypted; only a decrypted status of "00", compared without
                // regard to case, counts as success.
                if(statusCode.equalsIgnoreCase("00")) {

                    if (tag.equals("GET_LIVECHAT_FEEDBACK")){
                        new FeedbackForm().buildForm(null,activity,responseMessage,feedbackLayout,welcomeText,1);
                    }else{
                        Toast.makeText(activity,responseMessage,Toast.LENGTH_LONG).show();
                        this.finish();
                    }
                }else{
                    Toast.makeText(activity, responseMessage, Toast.LENGTH_LONG).show();
                }

            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
        else{
            // A null response is treated as a failure to reach the server.
            Toast.makeText(activity, "Error connecting. Please try after sometime.", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livechat_feedback);

        activity=this;

        feedbackLayout=(LinearLayout) findViewById(R.id.lnrLivechatFeedbackHome);
        welcomeText=(TextView) findViewById(R.id.txtWelcomeLivechatFeedback);

        fetchLivechatFeedback(AppGlobals.mdn);

    }
}
