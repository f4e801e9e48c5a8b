/*
 * Shows a prepaid customer's available packs in SMS, voice and data tabs, plus the active packs,
 * loaded by two encrypted POST requests. onCreateView binds the views, resets state and tab
 * colours, wires the listeners, then starts both requests for AppGlobals.mdn. Each reply comes
 * back through onResult, which branches on the request type string. Parsed packs are kept in
 * packData (one list per category) and activePacks, and the tab buttons swap packList's adapter
 * between packData's lists. A failed status or reply hides the content sections and drawer and
 * shows the error layout, whose reload image repeats both fetches.
 */
package com.solsadex.ic.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.solsadex.ic.adapter.PrepaidPackAdapter;
import com.solsadex.ic.model.ManageService;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageServicesPrepaidFragment extends Fragment implements PostRequestTask.ResultCallback {

    ListView packList;
    Button smsButton, voiceButton, dataButton, activeServiceButton;

    TextView activePacksCount, totalPacksCount;

    SlidingDrawer packDrawer;
    ImageView drawerArrowOne, drawerArrowTwo;

    /**
     * Created once in initData and refilled by each active-packs reply; the active count label and
     * the pack list dialog both read it.
     */
    ArrayList<ManageService> activePacks;
    /**
     * The category list last handed to packList's adapter, set both by the tab clicks and by the
     * all-packs reply.
     */
    ArrayList<ManageService> currentPacks;

    /**
     * Holds the most recently started request; both fetch methods assign it in turn, so after
     * onCreateView it refers to the active-packs task.
     */
    PostRequestTask serviceTask;

    /**
     * Replaced on each showPackListDialog call; the dialog's back button dismisses whatever this
     * field holds when it is clicked.
     */
    public AlertDialog packDialog;

    /**
     * Container for the three category lists; it is a fresh ManageService from initData until an
     * all-packs reply fills it, so the tab listeners check each list for null first.
     */
    ManageService packData;

    LinearLayout firstSection, secondSection;

    RelativeLayout errorLayout;
    CustomTextView errorText;
    ImageView reloadImage;

    /**
     * Captured in initData and used as the context for the requests and the dialogs.
     */
    private Activity activity;

    /**
     * Needs bindViews to have run first, since every view field it touches is set there and would
     * otherwise be null.
     */
    private void bindListeners() {
        reloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the same pair of requests that onCreateView starts, so both the counts
                // and the lists are reloaded.
                fetchAllPacks(AppGlobals.mdn);
                fetchActivePacks(AppGlobals.mdn);
            }
        });

        activePacksCount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count label opens the dialog only when at least one active pack is held,
                // whereas activeServiceButton below opens it even for an empty list.
                if (activePacks.size() > 0) {
                    showPackListDialog(activePacks);
                }
            }
        });

        totalPacksCount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                packDrawer.animateOpen();
            }
        });

        smsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The null check keeps the tab from doing anything while no SMS list is stored;
                // otherwise the tab turns white with black text, the other two turn dark gray with
                // white text, and its list is shown.
                if (packData.getSmsList() != null && packData.getSmsList().size() >= 0) {
                    smsButton.setBackgroundColor(Color.WHITE);
                    smsButton.setTextColor(Color.BLACK);
                    voiceButton.setBackgroundColor(getResources().getColor(R.color.insta_dark_gray));
                    voiceButton.setTextColor(Color.WHITE);
                    dataButton.setBackgroundColor(getResources().getColor(R.color.insta_dark_gray));
                    dataButton.setTextColor(Color.WHITE);

                    // A new adapter is built on each click over the stored list with the
                    // "ACTIVATE" label, and currentPacks is pointed at that same list so both stay
                    // in step.
                    PrepaidPackAdapter prepaidPackAdapter = new PrepaidPackAdapter(ManageServicesPrepaidFragment.this, getActivity(), 0, packData.getSmsList(), "ACTIVATE");
                    currentPacks = packData.getSmsList();
                    packList.setAdapter(prepaidPackAdapter);
                }
            }

        });

        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same pattern as the SMS tab, applied to the voice list.
                if (packData.getVoiceList() != null && packData.getVoiceList().size() >= 0) {
                    smsButton.setBackgroundColor(getResources().getColor(R.color.insta_dark_gray));
                    smsButton.setTextColor(Color.WHITE);
                    voiceButton.setBackgroundColor(Color.WHITE);
                    voiceButton.setTextColor(Color.BLACK);
                    dataButton.setBackgroundColor(getResources().getColor(R.color.insta_dark_gray));
                    dataButton.setTextColor(Color.WHITE);

                    PrepaidPackAdapter prepaidPackAdapter = new PrepaidPackAdapter(ManageServicesPrepaidFragment.this, getActivity(), 0, packData.getVoiceList(), "ACTIVATE");
                    currentPacks = packData.getVoiceList();
                    packList.setAdapter(prepaidPackAdapter);
                }
            }

        });

        dataButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same pattern as the SMS tab, applied to the data list.
                if (packData.getDataList() != null && packData.getDataList().size() >= 0) {
                    smsButton.setBackgroundColor(getResources().getColor(R.color.insta_dark_gray));
                    smsButton.setTextColor(Color.WHITE);
                    voiceButton.setBackgroundColor(getResources().getColor(R.color.insta_dark_gray));
                    voiceButton.setTextColor(Color.WHITE);
                    dataButton.setBackgroundColor(Color.WHITE);
                    dataButton.setTextColor(Color.BLACK);

                    PrepaidPackAdapter prepaidPackAdapter = new PrepaidPackAdapter(ManageServicesPrepaidFragment.this, getActivity(), 0, packData.getDataList(), "ACTIVATE");
                    currentPacks = packData.getDataList();
                    packList.setAdapter(prepaidPackAdapter);
                }
            }

        });

        activeServiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPackListDialog(activePacks);
            }
        });

        packDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

            @Override
            public void onDrawerOpened() {
                // Both arrows turn 180 degrees while the drawer is open and back to 0 when it
                // closes, so they always point the opposite way to the drawer's next move.
                drawerArrowOne.setRotation(180);
                drawerArrowTwo.setRotation(180);
            }
        });

        packDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

            @Override
            public void onDrawerClosed() {
                drawerArrowOne.setRotation(0);
                drawerArrowTwo.setRotation(0);
            }
        });
    }

    /**
     * Each cast assumes the layout's view type at that id; a layout whose view at an id has
     * another type makes the cast throw ClassCastException.
     */
    private void bindViews(View v) {
        packList = (ListView) v.findViewById(R.id.listView);
        smsButton = (Button) v.findViewById(R.id.btnSms);
        voiceButton = (Button) v.findViewById(R.id.btnVoice);
        dataButton = (Button) v.findViewById(R.id.btnData);
        activeServiceButton = (Button) v.findViewById(R.id.btnActiveService);

        activePacksCount = (TextView) v.findViewById(R.id.txtActivePacksCount);
        totalPacksCount = (TextView) v.findViewById(R.id.txtTotalPacksCount);

        packDrawer = (SlidingDrawer) v.findViewById(R.id.slidingDrawerMS);

        drawerArrowOne = (ImageView) v.findViewById(R.id.imgArrow1);
        drawerArrowTwo = (ImageView) v.findViewById(R.id.imgArrow2);

        firstSection = (LinearLayout) v.findViewById(R.id.lin1);
        secondSection = (LinearLayout) v.findViewById(R.id.lin2);

        errorLayout = (RelativeLayout) v.findViewById(R.id.errorLayout);
        errorText = (CustomTextView) v.findViewById(R.id.txtError);
        reloadImage = (ImageView) v.findViewById(R.id.imgReload);
    }

    /**
     * The parameter is the value sent as "mdn"; the request type string passed here is the one
     * onResult matches in its switch.
     */
    private void fetchAllPacks(String customerName) {
        try {

            JSONObject m = new JSONObject();
            // The value is encrypted on its own before it goes into the object, and the serialized
            // object is then encrypted again as the request body.
            m.put("mdn", CryptoUtil.encrypt(customerName));


            String data = CryptoUtil.encrypt(m.toString());

            serviceTask = new PostRequestTask(this, activity,
                    "METHOD_GET_ALL_PACKS", data,
                    "http://portal.example/app2/service/app/getPrepaidPacksDetails/android/", false);
            serviceTask.execute();

        } catch (JSONException e) {
            // A failure here is only printed; the screen is not switched to the error layout and
            // no result reaches onResult.
            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Same encrypted-body pattern as fetchAllPacks, tagged with the active-packs request type.
     */
    private void fetchActivePacks(String customerName) {
        try {

            JSONObject m = new JSONObject();
            m.put("mdn", CryptoUtil.encrypt(customerName));


            String data = CryptoUtil.encrypt(m.toString());

            serviceTask = new PostRequestTask(this, activity,
                    "METHOD_GET_ACTIVE_PACKS", data,
                    "http://portal.example/app2/service/app/activatedpackslist/android/", false);
            serviceTask.execute();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Resets per-view state: captures the activity, gives packData a fresh container and empties
     * activePacks. It styles the voice tab as selected, matching the voice list that an all-packs
     * reply shows by default.
     */
    public void initData() {
        activity = getActivity();
        packData = new ManageService();

        voiceButton.setBackgroundColor(Color.WHITE);
        voiceButton.setTextColor(Color.BLACK);
        dataButton.setBackgroundColor(getResources().getColor(R.color.insta_dark_gray));
        dataButton.setTextColor(Color.WHITE);
        smsButton.setBackgroundColor(getResources().getColor(R.color.insta_dark_gray));
        smsButton.setTextColor(Color.WHITE);

        activePacks = new ArrayList<ManageService>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, since the fragment's view is attached by
        // the fragment manager after onCreateView returns.
        View v = inflater.inflate(R.layout.fragment_manage_service_prepaid, container, false);

        bindViews(v);
        initData();
        bindListeners();

        // The two requests are started back to back and may answer in either order; each reply
        // branch in onResult updates only its own views.
        fetchAllPacks(AppGlobals.mdn);
        fetchActivePacks(AppGlobals.mdn);

        return v;
    }

    /**
     * Inflated with a null parent, hence the lint suppression. The dialog list uses the
     * "DEACTIVATE" label over whichever list is passed, and the window background is made
     * transparent so only the layout's own background shows.
     */
    @SuppressLint("InflateParams")
    public void showPackListDialog(ArrayList<ManageService> packs) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_dialog_manageservices_list, null);
        builder.setView(dialogView);

        Button backButton = (Button) dialogView.findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses the dialog held in packDialog at click time, which is the one this
                // call created unless another dialog has been shown since.
                packDialog.dismiss();
            }
        });

        ListView dailog_list = (ListView) dialogView.findViewById(R.id.listManageServices);
        PrepaidPackAdapter adapter = new PrepaidPackAdapter(ManageServicesPrepaidFragment.this, getActivity(), 0, packs, "DEACTIVATE");
        dailog_list.setAdapter(adapter);

        packDialog = builder.create();
        packDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        packDialog.show();
    }

    @Override
    public void onResult(int requestId, String requestType, String result) {
        if (result != null) {
            try {
                JSONObject j = new JSONObject(result);

                String status_code = CryptoUtil.decrypt(j.getString("status_code"));

                String status_desc = CryptoUtil.decrypt(j.getString("response"));

                String response = CryptoUtil.decrypt(j.getString("response"));

                if (status_code.equalsIgnoreCase("00")) {
                    firstSection.setVisibility(View.VISIBLE);
                    secondSection.setVisibility(View.VISIBLE);
                    packDrawer.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    // Matching uses String.equals, so an unknown request type changes nothing
                    // beyond the visibility already set above.
                    switch (requestType) {

                        case "METHOD_GET_ALL_PACKS": {
                            // The reply must be an array whose items 0, 1 and 2 hold the keys
                            // "SMS", "VOICE" and "DATAV", each mapping to an array of packs; a
                            // shorter array or a missing key throws JSONException and leads to the
                            // error layout.
                            JSONArray packListArray = new JSONArray(CryptoUtil.decrypt(j.getString("response")));

                            JSONObject smsObject = new JSONObject(packListArray.get(0).toString());
                            JSONArray smsArray = new JSONArray(smsObject.get("SMS").toString());

                            ArrayList<ManageService> smsPackList = new ArrayList<ManageService>();

                            for (int i = 0; i < smsArray.length(); i++) {
                                JSONObject jsonobject = new JSONObject(
                                        smsArray.get(i).toString());

                                ManageService prepaidPack = new ManageService();

                                // Every pack needs all six string fields. A missing one aborts the
                                // whole reply, but any category list already stored in packData
                                // before that point stays stored.
                                prepaidPack.setAmount(jsonobject.getString("amount"));
                                prepaidPack.setPackDescription(jsonobject.getString("pack_description"));
                                prepaidPack.setValidity(jsonobject.getString("validity"));
                                prepaidPack.setPackName(jsonobject.getString("pack_name"));
                                prepaidPack.setPackCategory(jsonobject.getString("pack_category"));
                                prepaidPack.setRenewalFlag(jsonobject.getString("renewal_flag"));

                                smsPackList.add(prepaidPack);
                            }
                            packData.setSmsList(smsPackList);

                            JSONObject voiceObject = new JSONObject(packListArray.get(1).toString());
                            JSONArray voiceArray = new JSONArray(voiceObject.get("VOICE").toString());

                            ArrayList<ManageService> voicePackList = new ArrayList<ManageService>();
                            for (int i = 0; i < voiceArray.length(); i++) {
                                JSONObject jsonobject = new JSONObject(
                                        voiceArray.get(i).toString());

                                ManageService prepaidPack = new ManageService();

                                prepaidPack.setAmount(jsonobject.getString("amount"));
                                prepaidPack.setPackDescription(jsonobject.getString("pack_description"));
                                prepaidPack.setValidity(jsonobject.getString("validity"));
                                prepaidPack.setPackName(jsonobject.getString("pack_name"));
                                prepaidPack.setPackCategory(jsonobject.getString("pack_category"));
                                prepaidPack.setRenewalFlag(jsonobject.getString("renewal_flag"));

                                voicePackList.add(prepaidPack);
                            }
                            packData.setVoiceList(voicePackList);

                            JSONObject dataObject = new JSONObject(packListArray.get(2).toString());
                            JSONArray dataArray = new JSONArray(dataObject.get("DATAV").toString());

                            ArrayList<ManageService> dataPackList = new ArrayList<ManageService>();
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject jsonobject = new JSONObject(
                                        dataArray.get(i).toString());

                                ManageService prepaidPack = new ManageService();

                                prepaidPack.setAmount(jsonobject.getString("amount"));
                                prepaidPack.setPackDescription(jsonobject.getString("pack_description"));
                                prepaidPack.setValidity(jsonobject.getString("validity"));
                                prepaidPack.setPackName(jsonobject.getString("pack_name"));
                                prepaidPack.setPackCategory(jsonobject.getString("pack_category"));
                                prepaidPack.setRenewalFlag(jsonobject.getString("renewal_flag"));

                                dataPackList.add(prepaidPack);
                            }
                            packData.setDataList(dataPackList);

                            // After parsing, the voice list is shown by default, the same tab
                            // initData styles as selected.
                            PrepaidPackAdapter prepaidPackAdapter = new PrepaidPackAdapter(ManageServicesPrepaidFragment.this, getActivity(), 0, packData.getVoiceList(), "ACTIVATE");
                            currentPacks = packData.getVoiceList();
                            packList.setAdapter(prepaidPackAdapter);

                            // For example 3 SMS, 5 voice and 2 data packs give a total of 10.
                            int totalPackCount = smsPackList.size() + voicePackList.size() + dataPackList.size();
                            // Appending "" turns the count into a String, so setText(CharSequence)
                            // is called rather than setText(int), which would look the number up
                            // as a resource id.
                            totalPacksCount.setText(totalPackCount + "");

                            break;
                        }

                        case "METHOD_GET_ACTIVE_PACKS": {
                            // Decrypts the same response field that was already decrypted into
                            // response above.
                            String decryptedResponse = CryptoUtil.decrypt((j.getString("response")));
                            JSONArray packListArray = new JSONArray(decryptedResponse);

                            // A reload fetches the full list again, so drop the previous entries
                            activePacks.clear();

                            for (int i = 0; i < packListArray.length(); i++) {
                                JSONObject jsonobject = packListArray.getJSONObject(i);

                                ManageService prepaidPack = new ManageService();

                                prepaidPack.setAmount(jsonobject.getString("amount".trim()));
                                // The description is composed from channel and activation_date; a
                                // channel of "SMS" gives "Pack activated through SMS on " followed
                                // by that date string.
                                prepaidPack.setPackDescription("Pack activated through " + jsonobject.getString("channel") + " on " + jsonobject.getString("activation_date"));
                                prepaidPack.setValidity(jsonobject.getString("validity"));
                                prepaidPack.setPackName(jsonobject.getString("pack_name"));

                                activePacks.add(prepaidPack);
                            }
                            // Converted to a String for the same reason as the total count above.
                            activePacksCount.setText(activePacks.size() + "");
                            break;
                        }

                        case "METHOD_REMOVE_PACK": {
                            // Shows the decrypted response text in a plain dialog whose Ok button
                            // cancels it; no list or count is changed.
                            new AlertDialog.Builder(activity)
                                    .setMessage(response)
                                    .setPositiveButton("Ok",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            }).show();


                            break;
                        }

                        case "VIEW_BILL": {
                            // Handled the same way as a pack removal: only the response text is
                            // shown.
                            new AlertDialog.Builder(activity)
                                    .setMessage(response)
                                    .setPositiveButton("Ok",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            }).show();


                            break;
                        }
                    }

                } else if (status_code.equalsIgnoreCase("43")) {
                    // Restores the content sections and hides the error layout, but leaves every
                    // list and count as it was.
                    firstSection.setVisibility(View.VISIBLE);
                    secondSection.setVisibility(View.VISIBLE);
                    packDrawer.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                } else {
                    // Hides all content and the drawer and shows the decrypted response text in
                    // the error layout.
                    firstSection.setVisibility(View.GONE);
                    secondSection.setVisibility(View.GONE);
                    packDrawer.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(status_desc);
                }
            } catch (JSONException e) {
                // Covers a malformed envelope, a missing field or a pack structure that does not
                // match the expected layout.
                e.printStackTrace();
                firstSection.setVisibility(View.GONE);
                secondSection.setVisibility(View.GONE);
                packDrawer.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorText.setText("Unable to process your request. Please try after sometime.");
            }
        } else {
            // A null result gets its own fixed message, separate from the parse-failure message
            // above.
            firstSection.setVisibility(View.GONE);
            secondSection.setVisibility(View.GONE);
            packDrawer.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText("Error connecting. Please try after sometime.");
        }

    }
}
