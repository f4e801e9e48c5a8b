/*
 * Shows the user's recent payments as a list. When the view is created it posts an encrypted
 * request for AppGlobals.mdn, and onResult decrypts the reply and maps each entry into a
 * LastPaymentRecharge row for PaymentsAdapter. Network failures, unparsable replies and
 * non-success statuses all replace the list with the error panel, whose reload button repeats the
 * request.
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
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solsadex.ic.adapter.PaymentsAdapter;
import com.solsadex.ic.model.LastPaymentRecharge;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPaymentsFragment extends Fragment implements PostRequestTask.ResultCallback {

    private ListView paymentsList;
    private PaymentsAdapter paymentsAdapter;
    Activity activity;
    RelativeLayout errorLayout;
    CustomTextView errorText;
    PostRequestTask task;
    ImageView reloadButton;

    /**
     * Rebuilt from scratch on every successful reply, so a reload replaces rows rather than
     * appending them.
     */
    private ArrayList<LastPaymentRecharge> payments;

    private void initReloadListener() {
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchPayments(AppGlobals.mdn);
            }
        });
    }

    private void bindViews(View view) {
        paymentsList = (ListView) view.findViewById(R.id.listLastPayments);
        errorLayout = (RelativeLayout) view.findViewById(R.id.errorLayout);
        errorText = (CustomTextView) view.findViewById(R.id.txtError);
        reloadButton = (ImageView) view.findViewById(R.id.imgReload);
    }

    /**
     * The number goes into the JSON encrypted, and the JSON text is encrypted again to form the
     * body. Exceptions are only printed, and in that case no request is sent.
     */
    private void fetchPayments(String mobile){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mdn", CryptoUtil.encrypt(mobile));
            String key = jsonObject.toString();
            key = CryptoUtil.encrypt(key);
            // The LOGIN_API tag comes back as source, but onResult does not inspect it.
            task = new PostRequestTask(MyPaymentsFragment.this, activity, "LOGIN_API", key, "https://api.example/instacare2/service/instacare/getlast3payments/android/", false);
            task.execute();
        }
        catch(JSONException e){
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
            }
        }

    /**
     * Hides the list and shows the message together with the reload button, which stays visible in
     * every error case here.
     */
    private void showError(String message){
        paymentsList.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(message);
    }

    public void init(){
        // activity is set before fetchPayments because it is passed to the task and later to the
        // adapter.
        activity = getActivity();
        fetchPayments(AppGlobals.mdn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_payments, container, false);
        bindViews(view);
        initReloadListener();
        init();
        return view;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onResult(int responseCode, String source, String result) {
        // Three outcomes lead to showError: a null result, a reply that fails to parse, and a
        // status other than 00, which shows the decrypted server response.
        if(result !=  null){
            try{
                JSONObject jsonObject = new JSONObject(result.toString());
                String statusCode = CryptoUtil.decrypt(jsonObject.getString("status_code"));
                CryptoUtil.decrypt(jsonObject.getString("status_desc"));
                String response = CryptoUtil.decrypt(jsonObject.getString("response"));
                if(statusCode.equalsIgnoreCase("00")){
                    paymentsList.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    payments = new ArrayList<>();
                    // response must decrypt to a JSON array. Each element needs amount,
                    // servicetype and date, and a missing key ends in the processing-error
                    // message.
                    JSONArray jsonArray = new JSONArray(response);
                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        LastPaymentRecharge olp = new LastPaymentRecharge();

                        // Only the amount is trimmed, so " 150 " is stored as "150".
                        olp.setAmount(jsonObject1.getString("amount").toString().trim());
                        olp.setServiceType(jsonObject1.getString("servicetype"));
                        olp.setDate(jsonObject1.getString("date"));
                        payments.add(olp);
                    }
                    // Each payment row is drawn with the home_list_item layout.
                    paymentsAdapter = new PaymentsAdapter(activity, R.layout.home_list_item, payments);
                    paymentsList.setAdapter(paymentsAdapter);
                }else{
                    showError(response);
                }
            }catch(JSONException e){
                e.printStackTrace();
                showError("Unable to process your request. Please try after sometime.");
            }
        }else{
            showError("Error connecting. Please try after sometime.");
        }
    }
}
