/*
 * Loads and shows the prepaid balances for the number in AppGlobals.mdn. onCreateView binds the
 * views, wires the reload icon and sends an encrypted POST through PostRequestTask, and the reply
 * comes back to onResult, which turns it into rows inside balanceLayout. The request JSON is
 * encrypted field by field and then again as a whole, and the reply's status_code, status_desc and
 * response strings are each decrypted before use. A "00" status swaps errorLayout for
 * balanceLayout, and any other outcome hides the balances and puts a message in errorText.
 */
package com.solsadex.ic.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.R;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceFragment extends Fragment implements PostRequestTask.ResultCallback{

    LinearLayout balanceLayout;
    /**
     * Captured in initData and used as the Context both for the request task and for every view
     * built in onResult; it is null until initData runs.
     */
    Activity activity;
    RelativeLayout errorLayout;
    CustomTextView errorText;
    ImageView reloadImage;
    /**
     * Replaced on each request, so only the latest task is referenced.
     */
    PostRequestTask balanceTask;

    private SimpleDateFormat dateFormat;

    private void attachListeners(){
        reloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload repeats the first request, reading AppGlobals.mdn again at tap time.
                requestBalance(AppGlobals.mdn);
            }
        });
    }

    private void bindViews(View rootView){
        balanceLayout = (LinearLayout)rootView.findViewById(R.id.linBalance);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.errorLayout);
        errorText = (CustomTextView) rootView.findViewById(R.id.txtError);
        reloadImage = (ImageView) rootView.findViewById(R.id.imgReload);
    }

    /**
     * The server receives one encrypted string whose JSON holds an already encrypted "mdn" field.
     * Any exception is only printed, so the screen keeps its last state and no request goes out.
     */
    private void requestBalance(String customerName){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mdn", CryptoUtil.encrypt(customerName));
            String request = CryptoUtil.encrypt(jsonObject.toString());
            // The task reports to this fragment's onResult, which does not look at the "LOGIN_API"
            // name it is given.
            balanceTask = new PostRequestTask(this,activity,"LOGIN_API",request,"https://selfcare.example/instacare2/service/instacare/prepaidMybalance/ANDROID/", false);
            balanceTask.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after bindViews, because onResult writes to the bound layouts, and it sets activity
     * before requestBalance passes it to the task.
     */
    public void initData(){
        activity = getActivity();
        dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        requestBalance(AppGlobals.mdn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_my_balances, container, false);
        bindViews(rootView);
        attachListeners();
        initData();
        return rootView;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onResult(int requestCode, String apiName, String result) {
        try {
            if (result != null) {
                JSONObject responseObject = new JSONObject(result);
                // getString throws JSONException when any of the three keys is absent, which
                // reaches the catch below and shows the generic error.
                String statusCode = CryptoUtil.decrypt(responseObject.getString("status_code"));
                String statusDesc = CryptoUtil.decrypt(responseObject.getString("status_desc"));
                String responseMessage = CryptoUtil.decrypt(responseObject.getString("response"));
                // Only "00", compared case-insensitively, counts as success; for any other code
                // the decrypted response text itself becomes the error message.
                if (statusCode.equalsIgnoreCase("00")) {

                    errorLayout.setVisibility(View.GONE);
                    balanceLayout.setVisibility(View.VISIBLE);

                    // The decrypted response is a second JSON object that holds the
                    // balance_details array.
                    JSONObject balanceDetailsResponse = new JSONObject(responseMessage);

                    JSONArray balanceDetails = balanceDetailsResponse.getJSONArray("balance_details");
                    balanceLayout.removeAllViews(); // a reload shows the rows once
                    // Each entry appends four children in order: name, amount, expiry date, then a
                    // divider; for example three entries give twelve children.
                    for (int i = 0; i < balanceDetails.length(); i++) {
                        JSONObject ob = balanceDetails.getJSONObject(i);
                        final View lineView = new View(activity);
                        TextView balanceNameView = new TextView(activity);
                        TextView balanceValueView = new TextView(activity);
                        TextView balanceDurationView = new TextView(activity);
                        // The first entry missing any of the three keys switches to the error view
                        // and returns, so rows added for earlier entries stay inside the hidden
                        // balanceLayout.
                        if (ob.has("balance_name")
                                && ob.has("balance_amt")
                                && ob.has("expiry_date")) {
                            balanceNameView.setText(ob.getString("balance_name"));
                            balanceNameView.setTextSize(16);
                            balanceNameView.setTextColor(Color.parseColor("#333333"));
                            balanceNameView.setGravity(Gravity.LEFT);
                            balanceValueView.setText(ob.getString("balance_amt"));
                            balanceValueView.setTextSize(16);
                            balanceValueView.setTextColor(Color.parseColor("#333333"));
                            balanceValueView.setGravity(Gravity.LEFT);
                            balanceDurationView.setText(ob.getString("expiry_date"));
                            balanceDurationView.setTextSize(16);
                            balanceDurationView.setTextColor(Color.parseColor("#333333"));
                            balanceDurationView.setGravity(Gravity.LEFT);
                            // A height of 1 makes the divider a one-pixel full-width line.
                            lineView.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
                            lineView.setBackgroundColor(Color.parseColor("#999999"));
                        }
                        else{
                            balanceLayout.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                            errorText.setText("Unable to process your request. Please try after sometime.");
                            return;
                        }
                        balanceLayout.addView(balanceNameView);
                        balanceLayout.addView(balanceValueView);
                        balanceLayout.addView(balanceDurationView);
                        balanceLayout.addView(lineView);

                    }
                }
                else {
                    balanceLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(responseMessage);
                }
            }
            else{
                // A null result is treated as a failed connection.
                balanceLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorText.setText("Error connecting. Please try after sometime.");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            balanceLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText("Unable to process your request. Please try after sometime.");
        }

    }

}
