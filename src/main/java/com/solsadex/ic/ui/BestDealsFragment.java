/*
 * Fetches a list of deal strings from the back end and shows them in a list, or an error panel in
 * its place. onCreateView binds the views and sends the first request, and the reload image sends
 * it again. Each request carries AppGlobals.mdn, encrypted once as a JSON field and then again as
 * the whole JSON text. PostRequestTask then calls onResult with the reply, which picks between the
 * list and the error layout.
 */
package com.solsadex.ic.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solsadex.ic.adapter.DealsListAdapter;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The operator's best deals for the signed-in number. */
public class BestDealsFragment extends Fragment implements PostRequestTask.ResultCallback {

    Activity activity;
    ListView dealsList;
    RelativeLayout errorLayout;
    CustomTextView errorText;
    ImageView reloadImage;

    private void bindViews(View rootView) {
        dealsList = (ListView) rootView.findViewById(R.id.listDeals);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.errorLayout);
        errorText = (CustomTextView) rootView.findViewById(R.id.txtError);
        reloadImage = (ImageView) rootView.findViewById(R.id.imgReload);
        reloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchDeals(AppGlobals.mdn);
            }
        });
    }

    /**
     * The body is the hex of an encrypted JSON object whose mdn field is itself encrypted hex. A
     * JSONException is only printed, so no request goes out and the screen stays as it was.
     */
    private void fetchDeals(String mdn) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mdn", CryptoUtil.encrypt(mdn));
            String request = CryptoUtil.encrypt(jsonObject.toString());
            new PostRequestTask(this, activity, "BEST_DEALS", request,
                    "http://selfcare.example/instacare2/service/instacare/bestDeals/ANDROID/", false).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the list and shows the error layout with the given text; the success path in onResult
     * reverses both visibilities.
     */
    private void showError(String message) {
        dealsList.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_best_deals, container, false);
        activity = getActivity();
        bindViews(rootView);
        fetchDeals(AppGlobals.mdn);
        return rootView;
    }

    @Override
    public void onResult(int state, String action, String response) {
        // A null response is taken as a failure to reach the server.
        if (response == null) {
            showError("Error connecting. Please try after sometime.");
            return;
        }
        try {
            JSONObject responseObject = new JSONObject(response);
            // Both fields arrive encrypted. A missing field throws JSONException and ends in the
            // generic message below. An IllegalArgumentException from decrypt on malformed hex is
            // not caught here and leaves this method.
            String statusCode = CryptoUtil.decrypt(responseObject.getString("status_code"));
            String message = CryptoUtil.decrypt(responseObject.getString("response"));
            // Any status other than "00", in any letter case, shows the decrypted message as the
            // error, so the server's own wording reaches the user.
            if (!statusCode.equalsIgnoreCase("00")) {
                showError(message);
                return;
            }
            // On success the decrypted message must itself be a JSON array of strings. For
            // example, ["Deal A","Deal B"] gives a two-row list. An empty array gives an empty
            // visible list, not the error panel.
            JSONArray array = new JSONArray(message);
            ArrayList<String> deals = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                deals.add(array.getString(i));
            }
            errorLayout.setVisibility(View.GONE);
            dealsList.setVisibility(View.VISIBLE);
            dealsList.setAdapter(new DealsListAdapter(activity, R.layout.best_deals_list_item, deals));
        } catch (JSONException e) {
            showError("Unable to process your request. Please try after sometime.");
        }
    }
}
