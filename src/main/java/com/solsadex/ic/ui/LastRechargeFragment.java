/*
 * Shows the last recharge of the selected account: when the view is created it posts an encrypted
 * request for that account's number, and onResult decrypts the reply and fills either the details
 * text or the error panel. The reload image sends the same request again. The activity reference
 * set in init is used by both the request and onResult, which reads the currency string resource
 * from it.
 */
package com.solsadex.ic.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LastRechargeFragment extends Fragment implements PostRequestTask.ResultCallback{
    private CustomTextView rechargeDetailsText;
    RelativeLayout errorLayout;
    CustomTextView errorText;
    ImageView reloadButton;

    Activity activity;
    PostRequestTask task;
    private void initReloadListener() {
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the number from the entry at AppGlobals.selectedIndex in AppGlobals.items,
                // not from AppGlobals.mdn, so a reload follows any change of the selected account.
                fetchLastRecharge(AppGlobals.items.get(AppGlobals.selectedIndex).getUserMdn());
            }
        });
    }

    private void bindViews(View view){
        rechargeDetailsText = (CustomTextView) view.findViewById(R.id.txtRechargeDetails);
        errorLayout = (RelativeLayout) view.findViewById(R.id.errorLayout);
        errorText = (CustomTextView) view.findViewById(R.id.txtError);
        reloadButton = (ImageView) view.findViewById(R.id.imgReload);
    }

    /**
     * The number is encrypted as the mdn value, and then the whole JSON text is encrypted again to
     * form the request body. Exceptions are only printed, so if building the request fails,
     * nothing is sent and the screen stays as it was.
     */
    private void fetchLastRecharge(String mobile){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mdn", CryptoUtil.encrypt(mobile));
            String key = jsonObject.toString();
            key = CryptoUtil.encrypt(key);
            // The LOGIN_API tag comes back as source in onResult, which does not branch on it.
            task = new PostRequestTask(LastRechargeFragment.this, activity, "LOGIN_API", key, "https://api.example/instacare2/service/instacare/getlastrechargePrepaid/android/", true);
            task.execute();
        }
        catch(JSONException e){
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init(){
        // Must run before fetchLastRecharge, because the activity is handed to the task and later
        // used in onResult to read the currency string.
        activity = getActivity();

        fetchLastRecharge(AppGlobals.items.get(AppGlobals.selectedIndex).getUserMdn());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_last_recharge, container, false);
        bindViews(view);
        initReloadListener();
        // init runs last, so the views are bound and the reload listener is attached before the
        // request starts.
        init();
        return view;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onResult(int responseCode, String source, String result) {
        // There are three outcomes. A null result shows the connection message, an unparsable
        // reply shows the processing message, and a status other than 00 shows the decrypted
        // response as the error text.
        if(result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result.toString());
                String statusCode = CryptoUtil.decrypt(jsonObject.getString("status_code"));
                CryptoUtil.decrypt(jsonObject.getString("status_desc"));
                String response = CryptoUtil.decrypt(jsonObject.getString("response"));
                if(statusCode.equalsIgnoreCase("00")){
                    errorLayout.setVisibility(View.GONE);
                    rechargeDetailsText.setVisibility(View.VISIBLE);
                    // "Rs." is tested before "Rs" so that the dot is replaced as well. For
                    // example, "Paid Rs.199" becomes "Paid " followed by the Rs string, a space
                    // and "199". Testing "Rs" first would leave ".199" behind.
                    if(response.contains("Rs.")){
                        rechargeDetailsText.setText(response.replace("Rs.", activity.getResources().getString(R.string.Rs) + " "));
                    }else if(response.contains("Rs")){
                        rechargeDetailsText.setText(response.replace("Rs", activity.getResources().getString(R.string.Rs) + " "));
                    }else{
                        rechargeDetailsText.setText(response);
                    }
                }else{
                    rechargeDetailsText.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(response);
                }
            }catch(JSONException e){
                e.printStackTrace();
                rechargeDetailsText.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorText.setText("Unable to process your request. Please try after sometime.");
            }
        }else{
            rechargeDetailsText.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText("Error connecting. Please try after sometime.");
        }
    }
}
