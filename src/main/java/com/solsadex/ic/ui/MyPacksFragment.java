/*
 * Shows the packs active on the user's number, choosing a prepaid or postpaid request from the
 * service type of the selected entry in AppGlobals.items. fetchPacks tags the request PREPAID or
 * POSTPAID, and onResult uses that tag as source to pick the parser and the list adapter. Postpaid
 * entries become Packs shown through PackListAdapter, while prepaid entries become ManageService
 * rows shown through ManageServicesAdapter in DEACTIVATE mode. Server failures and unparsable
 * replies show a larger message without reload, while a missing reply keeps the reload button.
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
import android.widget.TextView;

import com.solsadex.ic.adapter.ManageServicesAdapter;
import com.solsadex.ic.adapter.PackListAdapter;
import com.solsadex.ic.model.ManageService;
import com.solsadex.ic.model.Packs;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPacksFragment extends Fragment implements PostRequestTask.ResultCallback {

    private ListView packsList;
    private PackListAdapter packsAdapter;
    private TextView noPacksText;
    /**
     * Created once in init, and each PREPAID reply appends its rows to it.
     */
    ArrayList<ManageService> prepaidPacks;
    RelativeLayout errorLayout;
    CustomTextView errorText;
    ImageView reloadButton;
    private ArrayList<String> planNames;
    private ArrayList<String> packCodes;
    /**
     * Rebuilt on every POSTPAID reply.
     */
    private ArrayList<Packs> postpaidPacks;
    PostRequestTask task;
    Activity activity;

    private void initReloadListener() {
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchPacks(AppGlobals.mdn);
            }
        });
    }


    private void bindViews(View view){
        packsList = (ListView) view.findViewById(R.id.listPacks);
        noPacksText = (TextView) view.findViewById(R.id.txtNoPacks);

        errorLayout = (RelativeLayout) view.findViewById(R.id.errorLayout);
        errorText = (CustomTextView) view.findViewById(R.id.txtError);
        reloadButton = (ImageView) view.findViewById(R.id.imgReload);
    }

    /**
     * The request is sent for AppGlobals.mdn, but the service type that picks the URL and tag
     * comes from the entry at selectedIndex. The tag comes back as source in onResult.
     */
    private void fetchPacks(String mobile){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mdn", CryptoUtil.encrypt(mobile));
            String key = jsonObject.toString();
            key = CryptoUtil.encrypt(key);
            String URL = "";
            String CODEMETHOD = "";
            if (AppGlobals.items.get(AppGlobals.selectedIndex).getServiceType().equalsIgnoreCase("PREPAID")) {
                URL = "https://api.example/instacare2/service/instacare/activatedpackslist/android/";
                CODEMETHOD = "PREPAID";
            } else {
                URL = "https://api.example/instacare2/service/instacare/mypacks/android/";
                CODEMETHOD = "POSTPAID";
            }
            task = new PostRequestTask(MyPacksFragment.this, activity, CODEMETHOD, key, URL, false);
            task.execute();
        }
        catch(JSONException e){
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides both the list and the no-packs text so that only the message and reload button remain.
     */
    private void showError(String message){
        packsList.setVisibility(View.GONE);
        noPacksText.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(message);
    }

    /**
     * Unlike showError, this also hides the reload button and sets the message size to 16 sp, so
     * the screen offers no retry.
     */
    private void showLargeError(String message){
        packsList.setVisibility(View.GONE);
        noPacksText.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setTextSize(16F);
        errorText.setText(message);
    }

    /**
     * Fills planNames and packCodes in matching order and then starts the packs request. activity
     * must be assigned first because fetchPacks passes it to the task.
     */
    public void init(){
        activity = getActivity();
        planNames = new ArrayList<>();
        planNames.add("Netconnect Plan");
        planNames.add("RWorld Plan");
        planNames.add("MMS Pack");
        packCodes = new ArrayList<>();
        packCodes.add("GSMEMPDATA");
        packCodes.add("L0");
        packCodes.add("MMSP1");
        fetchPacks(AppGlobals.mdn);
        prepaidPacks = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_packs, container, false);
        bindViews(view);
        initReloadListener();
        init();
        return view;
    }

    @Override
    public void onResult(int responseCode, String source, String result) {
        if(result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result.toString());
                String statusCode = CryptoUtil.decrypt(jsonObject.getString("status_code"));
                CryptoUtil.decrypt(jsonObject.getString("status_desc"));
                String response = CryptoUtil.decrypt(jsonObject.getString("response"));
                // A success status shows the list before parsing. The switch has no default
                // branch, so any other source leaves the list as it is.
                if(statusCode.equalsIgnoreCase("00")){
                    errorLayout.setVisibility(View.GONE);
                    packsList.setVisibility(View.VISIBLE);
                    switch(source){
                        case "POSTPAID":
                            postpaidPacks = new ArrayList<>();
                            JSONArray array = new JSONArray(response);
                            for(int i = 0; i < array.length(); i++){
                                JSONObject jsonObject1 = array.getJSONObject(i);
                                Packs packs = new Packs();
                                String packName = jsonObject1.getString("MYPACK");
                                System.out.println("My Pack String" + packName);
                                // MYPACK is split on '-' into name and code, so "Data Pack-DP10"
                                // gives name "Data Pack" and code "DP10". With more hyphens only
                                // the first two parts are kept, and with none the whole text
                                // becomes the name and the code is empty.
                                if(packName.contains("-")){
                                    String pack[] = packName.split("-");
                                    packs.setName(pack[0]);
                                    packs.setCode(pack[1]);
                                    postpaidPacks.add(packs);
                                }else{
                                    Packs packs1 = new Packs();
                                    packs1.setName(packName);
                                    packs1.setCode("");
                                    postpaidPacks.add(packs1);
                                }
                            }
                            packsAdapter = new PackListAdapter(activity, R.layout.my_pack_list_item, postpaidPacks);
                            packsList.setAdapter(packsAdapter);
                            // The adapter is set even when the list is empty, and the no-packs
                            // text tells the two cases apart.
                            if(postpaidPacks.size() > 0){
                                noPacksText.setVisibility(View.GONE);
                            }else{
                                noPacksText.setVisibility(View.VISIBLE);
                            }
                            break;
                        case "PREPAID":
                            JSONArray array1 = new JSONArray(response);
                            for(int i = 0 ; i < array1.length(); i++){
                                JSONObject jsonObject1 = array1.getJSONObject(i);
                                ManageService manageService = new ManageService();
                                manageService.setAmount(jsonObject1.getString("amount".trim()));
                                // The description is built from channel and activation_date; for
                                // example, channel USSD and activation date D give "Pack activated
                                // through USSD on D".
                                manageService.setPackDescription("Pack activated through " + jsonObject1.getString("channel") + " on " + jsonObject1.getString("activation_date"));
                                manageService.setValidity(jsonObject1.getString("validity"));
                                manageService.setPackName(jsonObject1.getString("pack_name"));
                                prepaidPacks.add(manageService);
                                // A new adapter over the whole list is set after each element, so
                                // the last one set shows every row parsed so far.
                                ManageServicesAdapter manageServicesAdapter = new ManageServicesAdapter(getActivity(), 0, prepaidPacks, "DEACTIVATE");
                                packsList.setAdapter(manageServicesAdapter);
                            }
                            // An empty array removes the adapter and shows the no-packs text
                            // instead.
                            if (array1.length() == 0) {
                                packsList.setAdapter(null);
                                noPacksText.setVisibility(View.VISIBLE);
                            }

                    }

                }else{
                    showLargeError(response);
                }
            }catch(JSONException e){
                e.printStackTrace();
                // A reply that cannot be parsed, including a missing key in any element, ends in
                // the large No Data Found message.
                showLargeError("No Data Found");
            }
        }else{
            showError("Error connecting. Please try after sometime.");
        }
    }
}
