/*
 * Lists the offers for AppGlobals.mdn and carries a chosen offer through activation and payment,
 * using encrypted POST requests whose replies all come back to the single onResult method.
 * onResult branches on the method tag. METHOD_MY_OFFERS fills the list, and GST_IMPLEMENTED_YN
 * stores the GST flag and opens the offer dialog through MyOffersAdapter. INSERT_MYOFFERS either
 * starts a payment request for prepaid accounts or shows the server message, and REQUEST_PAYMENT
 * opens the payment screen. MyOffersAdapter is built with this fragment as its first argument, and
 * all branches share the offers list, activity and view fields set up in onCreateView.
 */
package com.solsadex.ic.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.billdesk.sdk.PaymentOptions;
import com.solsadex.ic.adapter.MyOffersAdapter;
import com.solsadex.ic.model.MyOffers;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.util.PaymentCallback;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOffersFragment extends Fragment implements PostRequestTask.ResultCallback {

    private Activity activity;
    ListView offersList;
    /**
     * Replaced by a new list on each non-empty METHOD_MY_OFFERS reply and cleared in place on an
     * empty one. It is also passed to the adapter built for the offer dialog.
     */
    ArrayList<MyOffers> offers;
    LinearLayout contentLayout;
    RelativeLayout errorLayout;
    CustomTextView errorText;
    ImageView reloadButton;
    /**
     * Holds the most recent offers request; requestPayment uses its own local task instead.
     */
    PostRequestTask task;

    private void initReloadListener() {
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reload repeats the offers request for AppGlobals.mdn, and fetchMyOffers makes
                // the content layout visible again, undoing showError.
                fetchMyOffers(AppGlobals.mdn);
            }
        });
    }
    private void bindViews(View view){
        offersList = (ListView) view.findViewById(R.id.listmyoffers);
        contentLayout = (LinearLayout) view.findViewById(R.id.content_myOffer);
        errorLayout = (RelativeLayout) view.findViewById(R.id.errorLayout);
        errorText = (CustomTextView) view.findViewById(R.id.txtError);
        reloadButton = (ImageView) view.findViewById(R.id.imgReload);
    }

    /**
     * The content layout is shown before sending, so a retry after an error brings the list area
     * back. The number is encrypted as the mdn value, and the resulting JSON text is encrypted
     * again as the request body.
     */
    private void fetchMyOffers(String mobile) {
        try {
            contentLayout.setVisibility(View.VISIBLE);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mdn", CryptoUtil.encrypt(mobile));
            String key = jsonObject.toString();
            key = CryptoUtil.encrypt(key);
            task = new PostRequestTask(MyOffersFragment.this, activity, "METHOD_MY_OFFERS", key,
                    "https://api.example/instacare2/service/loginprocess/integration129plansNew/android/", false);
            task.execute();
        }
        catch(JSONException e){
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the offers content with the error panel. It is used for network failures,
     * unparsable replies and failed offers lookups.
     */
    private void showError(String message){
        contentLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(message);
    }

    /**
     * Each field value is encrypted on its own, and then the whole JSON is encrypted again. userid
     * is sent only when accountId is non-null, and an empty id is sent as NA; for example,
     * accountId "" gives userid encrypted from "NA". A JSONException is only printed, and the
     * request still goes out with whatever fields were put so far.
     */
    private void requestPayment(String amount) {
        String key;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mdn", CryptoUtil.encrypt(AppGlobals.mdn));
            jsonObject.put("amount", CryptoUtil.encrypt(amount));
            jsonObject.put("rcType", CryptoUtil.encrypt("TOPUP"));
            jsonObject.put("payType", CryptoUtil.encrypt("ERecharge"));
            if (AppGlobals.accountId != null)
                jsonObject.put("userid", CryptoUtil.encrypt(AppGlobals.accountId.equalsIgnoreCase("") ? "NA" : AppGlobals.accountId));
            jsonObject.put("gstNo", CryptoUtil.encrypt(AppGlobals.gstNumber));
            jsonObject.put("gstEmail", CryptoUtil.encrypt(AppGlobals.gstEmail));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        key = jsonObject.toString();
        key = CryptoUtil.encrypt(key);
        // The reply reaches onResult under the REQUEST_PAYMENT tag.
        PostRequestTask task = new PostRequestTask(this, getActivity(), "REQUEST_PAYMENT",
                key, "https://api.example/instacare2/service/instacare/paymentreqsdk/ANDROID/", false);
        task.execute();
    }
    /**
     * Must run before fetchMyOffers, so that the activity passed to the task is set and offers is
     * non-null when an empty reply clears it.
     */
    public void init(){
        activity = getActivity();
        offers = new ArrayList<>();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_offers, container, false);
        bindViews(view);
        init();
        initReloadListener();
        // Views are bound and init has run before this point, because the request needs activity
        // and the reply touches the views and offers.
        fetchMyOffers(AppGlobals.mdn);
        return view;
    }


    @Override
    public void onResult(int responseCode, String codeMethod, String result) {
        // A null result means the request could not connect. A JSONException from the outer parse
        // shows the processing error in place of the content.
        if(result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result.toString());
                String statusCode = CryptoUtil.decrypt(jsonObject.getString("status_code"));
                String response = CryptoUtil.decrypt(jsonObject.getString("response"));
                // The GST check is handled before the status test. Even a failed status therefore
                // ends with gstEnabled set to N and the offer dialog still opened.
                if(codeMethod.equalsIgnoreCase("GST_IMPLEMENTED_YN")){
                    if (statusCode.equalsIgnoreCase("00")) {
                        try {
                            // Only the first array element is read. A missing resValue leaves
                            // gstEnabled unchanged, while any parse or cast failure sets it to N.
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                            if (jsonObject1.has("resValue")) {
                                AppGlobals.gstEnabled = (String) jsonObject1.get("resValue");
                            }
                        } catch (Exception e) {
                            AppGlobals.gstEnabled = "N";
                        }
                    } else {
                        AppGlobals.gstEnabled = "N";
                    }
                    MyOffersAdapter offersAdapter = new MyOffersAdapter(this, getActivity(), 0, offers, "ACTIVATE");
                    // Hands the offer name, description and amount stored in AppGlobals to
                    // showOfferDialog; offers is given as the adapter's list.
                    offersAdapter.showOfferDialog(AppGlobals.offerName, AppGlobals.offerDesc, AppGlobals.offerAmount);
                }else  if(statusCode.equalsIgnoreCase("00")){
                    // Any success status hides the error panel before the method-specific handling
                    // runs.
                    errorLayout.setVisibility(View.GONE);
                    switch (codeMethod) {
                        case "REQUEST_PAYMENT":
                            if (result != null) {
                                try {
                                    // The full result is parsed again here, and its response is
                                    // decrypted a second time so it can be read as a JSON object
                                    // holding msg and token_msg.
                                    JSONObject object = new JSONObject(result);
                                    String _statusCode = CryptoUtil.decrypt(object.getString("status_code"));
                                    String _response = CryptoUtil.decrypt(object.getString("response"));
                                    if (_statusCode.equalsIgnoreCase("00")) {
                                        JSONObject responseObject = new JSONObject(CryptoUtil.decrypt(object.getString("response")));
                                        String msg = responseObject.getString("msg");
                                        String token = responseObject.getString("token_msg");

                                        Intent i;
                                        // msg carries a text and a flag separated by ';'. With
                                        // flag 0, as in "Proceed;0", the payment screen opens with
                                        // msg "Proceed" and the token. With any other flag, as in
                                        // "Limit reached;1", the text is shown as a toast. A msg
                                        // without ';' leads to nothing.
                                        if (msg.contains(";")) {
                                            String[] anss = msg.split(";");
                                            if (anss[1].equalsIgnoreCase("0")) {
                                                i = new Intent(getActivity(), PaymentOptions.class);
                                                i.putExtra("msg", anss[0]);
                                                i.putExtra("token", token);
                                                i.putExtra("user-mobile", AppGlobals.mdn);
                                                // Passing a new PaymentCallback as an extra requires
                                                // that class to be Serializable or Parcelable.
                                                i.putExtra("callback", new PaymentCallback());
                                                startActivity(i);
                                            } else {
                                                Toast.makeText(activity, anss[0], Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), _response, Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case "INSERT_MYOFFERS":
                            try {
                                JSONObject jsonObj = new JSONObject(result);
                                String statuscode = CryptoUtil.decrypt(jsonObj.getString("status_code"));
                                String res = CryptoUtil.decrypt(jsonObj.getString("response"));
                                if (statuscode.equalsIgnoreCase("00")) {
                                    // Position of the current number's account, first entry if none matches
                                    int index = 0;
                                    // The loop does not stop at a match, so if the number appears
                                    // more than once, the position of the last matching entry is
                                    // used.
                                    for (int i = 0; i < AppGlobals.items.size(); i++) {
                                        if (TextUtils.equals(AppGlobals.items.get(i).getUserMdn(), AppGlobals.mdn))
                                            index = i;
                                    }
                                    // Prepaid accounts go straight on to payment with the amount
                                    // from AppGlobals.currentTitle(), and a null amount means no
                                    // payment request is sent. Other service types only see the
                                    // server message in a dialog.
                                    if (AppGlobals.items.get(index).getServiceType().equalsIgnoreCase("PREPAID")) {
                                        String amount = AppGlobals.currentTitle();
                                        if (amount != null) {
                                            requestPayment(amount);
                                        }
                                    } else {
                                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this.getContext());
                                        builder.setMessage(res);
                                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                                        android.app.AlertDialog alert11 = builder.create();
                                        alert11.show();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), res, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "METHOD_MY_OFFERS":
                        try {
                            // An empty reply, null or "[]", clears the current list but sets no
                            // new adapter.
                            if(response == null || response.equalsIgnoreCase("[]")){
                                if(offers != null) {
                                    offers.clear();
                                }
                            }else {
                                JSONArray jsonArray = new JSONArray(response);
                                // Each element maps offer_value to the amount, offer_code to the
                                // name and offer_desc to the description. A missing key ends the
                                // loop with a JSONException that is only printed, and the adapter
                                // is not replaced.
                                offers = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject innerObject = new JSONObject(jsonArray.get(i).toString());
                                    MyOffers myOffers = new MyOffers();
                                    myOffers.setPackAmount(innerObject.getString("offer_value"));
                                    myOffers.setPackName(innerObject.getString("offer_code"));
                                    myOffers.setPackDesc(innerObject.getString("offer_desc"));
                                    offers.add(myOffers);
                                }
                                // A new adapter is built for each reply, with the ACTIVATE mode
                                // string and this fragment as its first argument.
                                MyOffersAdapter offersAdapter = new MyOffersAdapter(this, getActivity(), 0, offers, "ACTIVATE");
                                offersList.setAdapter(offersAdapter);
                            }
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                        break;
                    }
                }else{
                    // A failed offers lookup replaces the content with the error panel and reload
                    // button. Failures of the other requests keep the list and show the server
                    // message in a dialog.
                    if(codeMethod.equalsIgnoreCase("METHOD_MY_OFFERS")){
                        showError(response);
                    }else {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this.getContext());
                        builder.setMessage(response);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        android.app.AlertDialog alert11 = builder.create();
                        alert11.show();
                    }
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
