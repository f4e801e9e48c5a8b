/*
 * Shows the signed-in number and asks the back end for its 4G status, writing whatever text comes
 * back into one status line. The request is built like the deals request: the number is encrypted
 * inside a JSON object, and the object is encrypted again. onCreateView sends it once and the
 * reload image sends it again. Each time, onResult, called by PostRequestTask, replaces the status
 * text.
 */
package com.solsadex.ic.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.R;

import org.json.JSONException;
import org.json.JSONObject;

/** The 4G readiness of the signed-in number, as the back end reports it. */
public class Check4gFragment extends Fragment implements PostRequestTask.ResultCallback {

    Activity activity;
    TextView mdnText, statusText;
    ImageView reloadImage;

    private void check4g(String mdn) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mdn", CryptoUtil.encrypt(mdn));
            String request = CryptoUtil.encrypt(jsonObject.toString());
            new PostRequestTask(this, activity, "CHECK_4G", request,
                    "http://selfcare.example/instacare2/service/instacare/check4g/ANDROID/", false).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_check_4g, container, false);
        activity = getActivity();
        mdnText = (TextView) rootView.findViewById(R.id.txtMDN);
        statusText = (TextView) rootView.findViewById(R.id.txt4gStatus);
        reloadImage = (ImageView) rootView.findViewById(R.id.imgReload);
        mdnText.setText(AppGlobals.mdn);
        reloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check4g(AppGlobals.mdn);
            }
        });
        check4g(AppGlobals.mdn);
        return rootView;
    }

    @Override
    public void onResult(int state, String action, String response) {
        // A null response means no reply arrived; the message replaces whatever status was shown
        // before.
        if (response == null) {
            statusText.setText("Error connecting. Please try after sometime.");
            return;
        }
        try {
            // No status_code is read here: the decrypted response field is shown as it is, whether
            // it reports success or an error. A body that is not JSON, or that lacks the field,
            // falls through to the generic message below.
            statusText.setText(CryptoUtil.decrypt(new JSONObject(response).getString("response")));
        } catch (JSONException e) {
            statusText.setText("Unable to process your request. Please try after sometime.");
        }
    }
}
