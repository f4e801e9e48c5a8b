/*
 * Lists the user's alerts fetched by an encrypted POST request and shows a tapped alert's details
 * in a dialog. onCreateView binds the views, then initData captures the activity as a
 * StringCallback and starts the list request before bindListeners wires reload and item taps.
 * Replies arrive in onResult, which rebuilds the alert list for a list reply or opens the detail
 * dialog for a detail reply. The detail dialog then reports "ALERT" to the activity. A failure
 * hides the list and shows the error layout, whose reload image asks for the list again.
 */
package com.solsadex.ic.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsadex.ic.adapter.AlertListAdapter;
import com.solsadex.ic.model.Alert;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.util.StringCallback;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAlertsFragment extends Fragment implements PostRequestTask.ResultCallback {

    PostRequestTask serviceTask;
    Activity activity;

    private ListView alertList;
    private TextView noAlertsText;

    private AlertListAdapter alertAdapter;
    /**
     * Replaced by each list reply; item clicks index into it by position, so it must stay the same
     * list the current adapter was built from.
     */
    private ArrayList<Alert> alerts;

    /**
     * Set in initData by casting the hosting activity, so that activity has to implement
     * StringCallback or the cast throws ClassCastException.
     */
    StringCallback callback;

    AlertDialog detailDialog;

    RelativeLayout errorLayout;
    CustomTextView errorText;
    ImageView reloadImage;

    private void bindViews(View v) {
        alertList = (ListView) v.findViewById(R.id.listMyAlerts);
        noAlertsText = (CustomTextView) v.findViewById(R.id.txtNoAlerts);

        errorLayout = (RelativeLayout) v.findViewById(R.id.errorLayout);
        errorText = (CustomTextView) v.findViewById(R.id.txtError);
        reloadImage = (ImageView) v.findViewById(R.id.imgReload);
    }

    /**
     * Both the mdn and the alert id are encrypted on their own, then the whole object is encrypted
     * again as the request body.
     */
    private void fetchAlertDetail(String customerName, String alertId) {
        try {

            JSONObject m = new JSONObject();
            m.put("mdn", CryptoUtil.encrypt(customerName));
            m.put("id", CryptoUtil.encrypt(alertId));

            String data = CryptoUtil.encrypt(m.toString());

            serviceTask = new PostRequestTask(this, activity,
                    "METHOD_MY_ALERT_DETAIL", data,
                    "http://portal.example/app2/service/app/getAlterDtl/android/", false);
            serviceTask.execute();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void fetchAlertList(String customerName) {
        try {

            JSONObject m = new JSONObject();
            m.put("mdn", CryptoUtil.encrypt(customerName));

            String data = CryptoUtil.encrypt(m.toString());

            serviceTask = new PostRequestTask(this, activity,
                    "METHOD_MY_ALERT_LIST", data, "http://portal.example/app2/service/app/myAlert/android/", false);
            serviceTask.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void initData() {
        activity = getActivity();
        callback = ((StringCallback) activity);

        // The list request starts here, before bindListeners runs; this is harmless because
        // listeners are only needed once the user acts.
        fetchAlertList(AppGlobals.mdn);
    }

    public void bindListeners() {
        reloadImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchAlertList(AppGlobals.mdn);
            }
        });

        alertList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position comes from the adapter built over alerts, so it indexes the alert shown
                // in that row.
                fetchAlertDetail(AppGlobals.mdn, alerts.get(position).getId());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_alerts, container, false);
        bindViews(v);
        initData();
        bindListeners();

        return v;
    }

    @Override
    public void onResult(int requestId, String requestType, String result) {
        if (result != null) {
            try {
                JSONObject j = new JSONObject(result);

                String status = CryptoUtil.decrypt(j.getString("status_code"));
                String status_desc = CryptoUtil.decrypt(j.getString("status_desc"));
                // Unlike status_desc, this decrypted response field is what the error branch below
                // shows to the user.
                String response = CryptoUtil.decrypt(j.getString("response"));

                if (status.equalsIgnoreCase("00")) {
                    errorLayout.setVisibility(View.GONE);
                    alertList.setVisibility(View.VISIBLE);

                    switch (requestType) {
                        case "METHOD_MY_ALERT_LIST":
                            alerts = new ArrayList<>();
                            alerts.clear();

                            JSONObject jsonObj = new JSONObject(response);
                            String myAlertDetails = jsonObj.getString("myalert_details");
                            // An exact "[]" skips parsing and clears the list. Any other empty
                            // form, such as "[ ]", goes through the parse path, yields zero alerts
                            // and still shows noAlertsText through the size check.
                            if (!myAlertDetails.equalsIgnoreCase("[]")) {
                                JSONArray jsonAlertArray = new JSONArray(myAlertDetails);
                                for (int i = 0; i < jsonAlertArray.length(); i++) {
                                    JSONObject alertObj = new JSONObject(jsonAlertArray.get(i).toString());

                                    Alert alert = new Alert();
                                    // Only the text before the first space is kept, so "day time"
                                    // becomes "day".
                                    alert.setDateTime(alertObj.getString("alert_date").split(" ")[0]);
                                    alert.setId(alertObj.getString("alert_id"));
                                    alert.setMessage(alertObj.getString("alert_msg"));
                                    alerts.add(alert);
                                }
                                alertAdapter = new AlertListAdapter(activity, R.layout.my_alert_list_item, alerts);
                                alertList.setAdapter(alertAdapter);

                                if (alerts.size() > 0) {
                                    noAlertsText.setVisibility(View.GONE);
                                } else {
                                    noAlertsText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Reached only for an exact "[]", which is why the adapter is
                                // cleared here rather than rebuilt.
                                alertList.setAdapter(null); // none of the last list's alerts stays
                                noAlertsText.setVisibility(View.VISIBLE);
                            }
                            break;

                        case "METHOD_MY_ALERT_DETAIL":
                            JSONObject jsonAlert = new JSONObject(response);
                            // The detail reply must hold an "alert_details" string; that string is
                            // the text shown in the dialog.
                            String message = jsonAlert.getString("alert_details");
                            showAlertDetail(message);
                            break;
                    }

                } else {
                    // A status other than "00" hides both the list and the empty-state text so
                    // only the error layout remains.
                    alertList.setVisibility(View.GONE);
                    noAlertsText.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                alertList.setVisibility(View.GONE);
                noAlertsText.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorText.setText("Unable to process your request. Please try after sometime.");
            }

        } else {
            alertList.setVisibility(View.GONE);
            noAlertsText.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText("Error connecting. Please try after sometime.");
        }

    }

    /**
     * Inflated with a null parent, hence the lint suppression. detailDialog is replaced on each
     * call, and the callback fires only after the dialog is shown.
     */
    @SuppressLint("InflateParams")
    public void showAlertDetail(String details) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_dialog_my_alert_details, null);
        builder.setView(dialogView);

        CustomTextView alertDetail = (CustomTextView) dialogView.findViewById(R.id.txtAlertTitle);
        alertDetail.setText(details);

        detailDialog = builder.create();
        detailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        detailDialog.show();
        callback.onText("ALERT");
    }
}
