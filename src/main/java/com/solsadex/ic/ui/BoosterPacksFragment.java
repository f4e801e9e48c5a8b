/*
 * Loads the booster packs of the number in AppGlobals.mdn and shows them as a list, or an error
 * panel in its place. onCreateView binds the views and sends the first request, and the reload
 * icon sends it again. Each answer arrives later in onResult, where the action name chooses the
 * path: ACTIVATE_BOOSTER_PACK answers only show their message in a dialog, and every other answer
 * is parsed as the pack list.
 */
package com.solsadex.ic.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solsadex.ic.adapter.BoosterPackAdapter;
import com.solsadex.ic.model.MenuSection;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The data booster packs of the signed-in number; activating one answers here. */
public class BoosterPacksFragment extends Fragment implements PostRequestTask.ResultCallback {

    Activity activity;
    ListView packList;
    RelativeLayout errorLayout;
    CustomTextView errorText;
    ImageView reloadImage;

    /**
     * Must run before any answer lands, since onResult and showError use these fields.
     */
    private void bindViews(View rootView) {
        packList = (ListView) rootView.findViewById(R.id.listBoosterPacks);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.errorLayout);
        errorText = (CustomTextView) rootView.findViewById(R.id.txtError);
        reloadImage = (ImageView) rootView.findViewById(R.id.imgReload);
        reloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchBoosterPacks(AppGlobals.mdn);
            }
        });
    }

    /**
     * The number goes through CryptoUtil.encrypt, then the JSON text holding it goes through it
     * again as the request body. If put throws, the exception is only printed and nothing is sent,
     * so the screen keeps its current state.
     */
    private void fetchBoosterPacks(String mdn) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mdn", CryptoUtil.encrypt(mdn));
            String request = CryptoUtil.encrypt(jsonObject.toString());
            new PostRequestTask(this, activity, "BOOSTER_PACKS", request,
                    "http://portal.example/app2/service/loginprocess/boosterPacks/android/", false).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null array, which optJSONArray gives for a missing key, yields an empty list instead of
     * failing.
     */
    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    private void showError(String message) {
        packList.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_booster_packs, container, false);
        activity = getActivity();
        bindViews(rootView);
        fetchBoosterPacks(AppGlobals.mdn);
        return rootView;
    }

    @Override
    public void onResult(int state, String action, String response) {
        // A null response means the request got no answer, so a connection error is shown.
        if (response == null) {
            showError("Error connecting. Please try after sometime.");
            return;
        }
        try {
            JSONObject responseObject = new JSONObject(response);
            // Both fields are read before the action is checked, so an activation answer missing
            // either one ends in the catch with the generic message, not the dialog.
            String statusCode = CryptoUtil.decrypt(responseObject.getString("status_code"));
            String message = CryptoUtil.decrypt(responseObject.getString("response"));
            if (action.equals("ACTIVATE_BOOSTER_PACK")) {
                new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
                return;
            }
            // Any status other than "00" (ignoring case) shows the decrypted message as the error
            // text.
            if (!statusCode.equalsIgnoreCase("00")) {
                showError(message);
                return;
            }
            // On this path the decrypted message must itself be a JSON array. Example:
            // [{"pack_name":"A","price":"10","benefits":["1 GB"]}] gives one section titled A,
            // with icon name "10", key "" from optString, items ["1 GB"] and empty extras.
            JSONArray array = new JSONArray(message);
            ArrayList<MenuSection> packs = new ArrayList<MenuSection>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject pack = array.getJSONObject(i);
                MenuSection section = new MenuSection();
                section.setTitle(pack.getString("pack_name"));
                section.setIconName(pack.getString("price"));
                section.setKey(pack.optString("pack_code"));
                section.setItems(strings(pack.optJSONArray("benefits")));
                section.setExtras(strings(pack.optJSONArray("values")));
                packs.add(section);
            }
            // The views switch only after every pack has parsed; one bad pack leaves the previous
            // list or error in place and shows the generic message.
            errorLayout.setVisibility(View.GONE);
            packList.setVisibility(View.VISIBLE);
            packList.setAdapter(new BoosterPackAdapter(this, activity, R.layout.booster_packs_item, packs, "Activate"));
        } catch (JSONException e) {
            showError("Unable to process your request. Please try after sometime.");
        }
    }
}
