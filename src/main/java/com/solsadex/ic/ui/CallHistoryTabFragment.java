/*
 * Shows one tab of the usage history: either the records passed in its arguments or an error
 * panel. onCreateView binds the views and then reads the list, response code, message, header and
 * footer that CallHistoryFragment put in the bundle, so it must be created with those arguments.
 * Code 0 with records fills the ListView through CallHistoryAdapter and shows the header and
 * footer unless they are "NA". Code 0 with an empty list, or any other code, hides both and shows
 * the error panel.
 */
package com.solsadex.ic.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsadex.ic.adapter.CallHistoryAdapter;
import com.solsadex.ic.model.MyUsage;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CallHistoryTabFragment extends Fragment implements PostRequestTask.ResultCallback {

    /**
     * The arguments bundle supplied by the parent fragment.
     */
    private Bundle tmpBundle;
    ArrayList<MyUsage> usageItems;

    private Activity activity;

    TextView footerView;
    TextView headerView;
    ListView listView;

    LinearLayout contentLayout;
    RelativeLayout errorLayout;
    CustomTextView errorText;
    ImageView reloadImage;

    private String header;
    private String footer;
    private String responseMessage;
    private int responseCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_usage_tab, container, false);

        initViews(view);
        // initData gives usageItems an empty list, which the bundle's list replaces a few lines
        // below.
        initData();
        setListeners();

        tmpBundle = getArguments();

        // The key names must match the ones CallHistoryFragment.showTabFragment writes.
        usageItems = (ArrayList<MyUsage>) tmpBundle.getSerializable("MY_USAGE_LIST");

        responseMessage = tmpBundle.getString("MY_USAGE_RESP");
        responseCode = tmpBundle.getInt("MY_USAGE_RESP_CODE");

        header = tmpBundle.getString("MY_USAGE_HEADER");
        footer = tmpBundle.getString("MY_USAGE_FOOTER");

        // Only code 0 means the lists were filled; the parent sets 1 for every error and for an
        // empty result.
        if(responseCode == 0) {

            // The comparison ignores case, so "NA", "na" and "Na" all hide the header.
            if (header.toLowerCase().equalsIgnoreCase("na")) {
                headerView.setVisibility(View.GONE);
            } else {
                headerView.setText(header);
                headerView.setVisibility(View.VISIBLE);
            }

            if (footer.toLowerCase().equalsIgnoreCase("na")) {
                footerView.setVisibility(View.GONE);
            } else {
                footerView.setText(footer);
                footerView.setVisibility(View.VISIBLE);
            }

            // Time to update the listview with adapter
            if (usageItems.isEmpty()) {
                showError("No records found.");
                headerView.setVisibility(View.GONE);
                footerView.setVisibility(View.GONE);
            }

            else {

                // The adapter also receives this fragment along with the activity.
                CallHistoryAdapter historyAdapter = new CallHistoryAdapter(this, getActivity(), 0, usageItems);
                listView.setAdapter(historyAdapter);
            }
        }

        else {
            showError(responseMessage);
            headerView.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
        }

        return view;
    }

    private void initViews(View rootView) {

        listView = (ListView) rootView.findViewById(R.id.listmyusage);
        headerView = (TextView) rootView.findViewById(R.id.txtHeader);
        footerView = (TextView) rootView.findViewById(R.id.txtFooter);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_myUsage);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.errorLayout);
        errorText = (CustomTextView) rootView.findViewById(R.id.txtError);
        reloadImage = (ImageView) rootView.findViewById(R.id.imgReload);
    }

    public void initData() {

        activity = getActivity();
        usageItems = new ArrayList<MyUsage>();
    }

    // the reload button does nothing on this tab
    private void setListeners() {

        reloadImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Only a "00" status changes the view, by hiding the error panel; other status codes leave it
     * as it is.
     */
    @Override
    public void onResult(int resultCode, String requestAction, String responseJson) {

        if (responseJson != null) {

            try {
                JSONObject jsonObject = new JSONObject(responseJson);

                String status_code = CryptoUtil.decrypt(jsonObject.getString("status_code"));
                // The decrypted response is discarded, but the key must still be present, or a
                // JSONException leads to the error message.
                CryptoUtil.decrypt(jsonObject.getString("response"));

                if (status_code.equalsIgnoreCase("00")) {

                    errorLayout.setVisibility(View.GONE);

                    switch (requestAction) {
                        default:
                            break;
                    }
                }

            }

            catch (JSONException ex) {
                ex.printStackTrace();
                showError("Unable to process your request. Please try after sometime.");
            }

        } else {

            showError("Error connecting. Please try after sometime.");
        }
    }

    /**
     * The content and the reload icon are hidden so that only the message shows.
     */
    private void showError(String errorTextMessage) {

        contentLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        reloadImage.setVisibility(View.GONE);

        errorText.setText(errorTextMessage);
    }
}
