/*
 * Loads the subscriber's usage history from the backend and shows it in three tabs: every record,
 * voice records and SMS records. onCreateView inflates the layout, creates empty lists and starts
 * an asynchronous POST for AppGlobals.mdn. The tabs are not built there: onResult decrypts the
 * status and payload, fills the lists, header and footer or records an error code and message, and
 * then calls setupTabs. Each tab body is a child CallHistoryTabFragment that receives the list,
 * code, message, header and footer through its arguments bundle.
 */
package com.solsadex.ic.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.solsadex.ic.model.MyUsage;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallHistoryFragment extends Fragment implements TabHost.OnTabChangeListener, PostRequestTask.ResultCallback {

    private TabHost tabHost;

    /**
     * The most recent request task; its callback is this fragment's onResult.
     */
    PostRequestTask apiTask;
    private Activity activity;

    /**
     * allItems holds every parsed record, and each record also goes into exactly one of voiceItems
     * or smsItems, so their sizes always add up to allItems' size.
     */
    ArrayList<MyUsage> allItems;
    ArrayList<MyUsage> voiceItems;
    ArrayList<MyUsage> smsItems;

    /**
     * "NA" is the value the tab fragment treats as "hide this view"; both stay "NA" when the
     * response is a bare array with no header or footer.
     */
    private String headerText = "NA";
    private String footerText = "NA";
    private String errorMessage;
    /**
     * 0 means the lists were filled from the response; 1 means the tabs should show errorMessage
     * instead.
     */
    private int responseCode;
    /**
     * Index of the selected tab, 0 to 2 in the order ALL, VOICE, SMS added by setupTabs, and
     * reapplied whenever the tabs are rebuilt.
     */
    private int currentTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_usage, container, false);
        tabHost = (TabHost) view.findViewById(android.R.id.tabhost);

        initData();
        // The tab host is left unset here; setupTabs runs only from onResult, once a response,
        // error or empty result is known.
        fetchCallHistory(AppGlobals.mdn);

        tabHost.setOnTabChangedListener(this);

        return view;
    }

    // initialize the activity and the usage lists
    private void initData() {

        activity = getActivity();

        allItems = new ArrayList<MyUsage>();
        voiceItems = new ArrayList<MyUsage>();
        smsItems = new ArrayList<MyUsage>();
    }

    private void setupTabs() {

        // setup() is required before addTab because the TabHost is found by id rather than hosted
        // by a TabActivity.
        tabHost.setup();
        tabHost.addTab(createTabSpec("ALL", "ALL", R.id.allTab));
        tabHost.addTab(createTabSpec("VOICE", "VOICE", R.id.voiceTab));
        tabHost.addTab(createTabSpec("SMS", "SMS", R.id.smsTab));

        tabHost.setCurrentTab(currentTab);

        // Only the ALL fragment is added here, even when currentTab points at another tab; VOICE
        // and SMS get their fragments from onTabChanged.
        showTabFragment("ALL", R.id.allTab, allItems, responseCode, errorMessage);
    }

    @Override
    public void onTabChanged(String tabName) {

        // The cases match the tags given in setupTabs; any other tag changes nothing. currentTab
        // is updated after the fragment is shown.
        switch (tabName) {

            case "ALL":

                showTabFragment("ALL", R.id.allTab, allItems, responseCode, errorMessage);
                currentTab = 0;
                break;

            case "VOICE":

                showTabFragment("VOICE", R.id.voiceTab, voiceItems, responseCode, errorMessage);
                currentTab = 1;
                break;

            case "SMS":

                showTabFragment("SMS", R.id.smsTab, smsItems, responseCode, errorMessage);
                currentTab = 2;
                break;
        }
    }

    private TabHost.TabSpec createTabSpec(String tag, String labelText, int tabContentId) {

        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        tabSpec.setIndicator(labelText);
        tabSpec.setContent(tabContentId);

        return tabSpec;
    }

    /**
     * Because an existing fragment with the same tag is left alone, a tab keeps the data it had
     * when it was first shown; a later call for that tag adds nothing.
     */
    private void showTabFragment(String TAG, int tabContentId, ArrayList<MyUsage> usageItems, int respCode, String errMessage) {

        Bundle bundle;
        Fragment fragment_tab;
        FragmentManager fragmentManager = getChildFragmentManager();

        // add the tab fragment only when none with this tag exists yet
        if (fragmentManager.findFragmentByTag(TAG) == null) {

            fragment_tab = new CallHistoryTabFragment();

            bundle = new Bundle();

            bundle.putSerializable("MY_USAGE_LIST", usageItems);
            bundle.putInt("MY_USAGE_RESP_CODE", respCode);
            bundle.putString("MY_USAGE_RESP", errMessage);
            // A blank or whitespace-only header becomes "NA" so the tab hides it, e.g. "  " is
            // sent as "NA".
            bundle.putString("MY_USAGE_HEADER", headerText.trim().equals("") ? "NA" : headerText);
            bundle.putString("MY_USAGE_FOOTER", footerText.trim().equals("") ? "NA" : footerText);

            fragment_tab.setArguments(bundle);

            // The tag is the tab name, which lets the findFragmentByTag check above recognise this
            // fragment on later calls.
            fragmentManager.beginTransaction().replace(tabContentId, fragment_tab, TAG).commit();
        }
    }

    // request the call history
    private void fetchCallHistory(String customerName) {

        try {

            JSONObject jsonObject = new JSONObject();
            // The mdn is encrypted as a field, and then the whole JSON text is encrypted again to
            // form the request body.
            jsonObject.put("mdn", CryptoUtil.encrypt(customerName));

            String message = CryptoUtil.encrypt(jsonObject.toString());

            String urlstr = "http://backend.example/service/getCallHistoryPrepaid/android/";

            // "CALL_HISTORY" comes back to onResult as requestAction and selects the parsing case
            // there.
            apiTask = new PostRequestTask(this, activity, "CALL_HISTORY", message, urlstr, false);
            apiTask.execute();

        } catch (JSONException ex) {
            // When building the request fails, nothing is sent, onResult never runs and setupTabs
            // is not called.
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResult(int resultCode, String requestAction, String responseJson) {

        if (responseJson != null) {

            try {
                JSONObject jsonObject = new JSONObject(responseJson);

                // status_code and response are each encrypted separately in the reply; a missing
                // key throws and lands in the outer catch.
                String status_code = CryptoUtil.decrypt(jsonObject.getString("status_code"));
                String responseString = CryptoUtil.decrypt(jsonObject.getString("response"));

                // "00" is the success status; any other value turns the decrypted response text
                // into the error message.
                if (status_code.equalsIgnoreCase("00")) {

                    switch (requestAction) {

                        case "CALL_HISTORY":

                            // The payload comes in two shapes: a bare JSON array of records, used
                            // as is, or an object whose USAGE_HISTORY holds that array along with
                            // HEADER_TEXT and FOOTER_TEXT, which are unpacked here.
                            if(!(responseString.startsWith("[") && responseString.endsWith("]"))) {

                                JSONObject jsonObject1 = new JSONObject(responseString);
                                headerText = jsonObject1.getString("HEADER_TEXT");
                                footerText = jsonObject1.getString("FOOTER_TEXT");
                                responseString = jsonObject1.getString("USAGE_HISTORY");
                            }

                            try {

                                // "[]" is treated as no records, the same as a null payload.
                                if (responseString != null && !responseString.equalsIgnoreCase("[]")) {

                                    JSONArray usageArray = new JSONArray(responseString);
                                    // Fresh lists replace the old ones, so bundles already given
                                    // to tab fragments keep pointing at the previous lists.
                                    allItems = new ArrayList<MyUsage>();
                                    voiceItems = new ArrayList<MyUsage>();
                                    smsItems = new ArrayList<MyUsage>();

                                    for (int i = 0; i < usageArray.length(); i++) {

                                        JSONObject usageObject = new JSONObject(usageArray.get(i).toString());
                                        MyUsage newUsage = new MyUsage();

                                        newUsage.setUsgChargesString(usageObject.getString("charges"));
                                        newUsage.setUsgDuration(usageObject.getString("duration"));
                                        newUsage.setUsgTime(usageObject.getString("time"));
                                        newUsage.setUsgDate(usageObject.getString("date"));
                                        newUsage.setUsgActivityType(usageObject.getString("activity_type"));
                                        newUsage.setUsgBalancesString(usageObject.getString("balances"));
                                        newUsage.setUsgDestination(usageObject.getString("destination"));

                                        allItems.add(newUsage);

                                        // Classification is by substring, ignoring case: an
                                        // activity_type of "SMS" or "Outgoing sms" goes to
                                        // smsItems, and every other type goes to voiceItems.
                                        if(usageObject.getString("activity_type").toLowerCase().contains("sms")) {
                                            smsItems.add(newUsage);
                                        }

                                        else {
                                            voiceItems.add(newUsage);
                                        }
                                    }

                                    responseCode = 0;
                                }

                                else {

                                    // The null checks guard the lists before clearing them.
                                    if (allItems != null) allItems.clear();
                                    if (voiceItems != null) voiceItems.clear();
                                    if (smsItems != null) smsItems.clear();

                                    responseCode = 1;
                                    errorMessage = "No records found.";

                                    // This path calls setupTabs itself and returns, so the
                                    // setupTabs at the end of the method runs only once.
                                    setupTabs();
                                    return;
                                }

                            } catch (JSONException ex) {

                                // A record with a missing key stops the loop partway; the new
                                // lists keep the records parsed so far, but code 1 makes the tabs
                                // show the message.
                                responseCode = 1;
                                errorMessage = "Unable to process your request. Please try after sometime.";

                                ex.printStackTrace();
                            }

                            break;
                    }
                }

                else {

                    // The decrypted response text is shown as the error.
                    responseCode = 1;
                    errorMessage = responseString;
                }
            }

            catch (JSONException ex) {

                // Reached when the reply is not JSON, lacks status_code or response, or the object
                // form lacks HEADER_TEXT, FOOTER_TEXT or USAGE_HISTORY.
                responseCode = 1;
                errorMessage = "Unable to process your request. Please try after sometime.";
                ex.printStackTrace();
            }
        }

        else {

            // A null responseJson is treated as a connection failure.
            responseCode = 1;
            errorMessage = "Error connecting. Please try after sometime.";
        }

        // Every path except the empty-result return reaches this call, including the error paths,
        // so the tabs always appear with either data or a message.
        setupTabs();
    }
}
