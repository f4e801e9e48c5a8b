/*
 * Shows a two-tab screen, "My Plan" and "Change Plan", whose tab contents are child fragments
 * built from the arguments this fragment receives. onCreateView binds the views and calls
 * setupTabs, which reads the plan map, the current plan JSON, a status code and the calling
 * screen's name, then adds both tabs and shows the change-plan list. Later tab switches come
 * through onTabChanged, which builds the matching child fragment again from the same stored
 * fields. onResult handles a request reply by showing its decrypted text in a toast, or the error
 * panel in place of the content.
 */
package com.solsadex.ic.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.solsadex.ic.model.PlanChange;
import com.solsadex.ic.model.PlanChangeMap;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyPlanChangeFragment extends Fragment implements TabHost.OnTabChangeListener, PostRequestTask.ResultCallback {
    private TabHost tabHost;
    private Bundle arguments;
    /**
     * Keyed map of plan lists; only its "NEWPLANS" entry is read.
     */
    private PlanChangeMap newPlans;
    /**
     * Raw JSON text of the current plan; its "plan_name" value is copied into myPlanName.
     */
    private String myPlan;
    private String myPlanName;
    private Activity activity;
    /**
     * Index of the tab on screen: 0 for My Plan, 1 for Change Plan.
     */
    private int selectedTab;
    private String statusCode;
    private String callingFrag;
    LinearLayout contentLayout;
    RelativeLayout errorLayout;
    CustomTextView errorText;
    private void setupTabs() {
        arguments = getArguments();
        // The arguments must hold a NEW_PLANS map, because newPlans is dereferenced below without
        // a null check.
        newPlans=(PlanChangeMap)arguments.getSerializable("NEW_PLANS");
        myPlan=arguments.getString("MY_PLAN");
        statusCode=arguments.getString("StatusCode");
        callingFrag=arguments.getString("callingFrag");
        if(myPlan !=null){
            // If MY_PLAN is not valid JSON or lacks plan_name, the exception is only printed and
            // myPlanName stays null, so showTabFragment then shows nothing in the Change Plan tab.
            try {
                JSONObject jo=new JSONObject(myPlan);
                myPlanName=jo.getString("plan_name");
            } catch ( Exception e) {
                e.printStackTrace();
            }

        }
        // setup() must run before any tab is added, because this TabHost is looked up by id in an
        // inflated layout.
        tabHost.setup();
        tabHost.addTab(createTabSpec("My Plan", "My Plan", R.id.myPlanTab));
        tabHost.addTab(createTabSpec("Change Plan", "Change Plan", R.id.changePlanTab));
        selectedTab = 1; // The "Change Plan" tab is shown first.
        tabHost.setCurrentTab(selectedTab);
        // The change list receives the extracted plan name, not the raw JSON, as its current-plan
        // value.
        showTabFragment("Change Plan", R.id.changePlanTab,myPlanName,
                newPlans.get("NEWPLANS"),statusCode,callingFrag);
    }
    /**
     * The indicator is plain text, and the content id is a view already in the layout that later
     * serves as the container for the child fragment.
     */
    private TabHost.TabSpec createTabSpec(String tag, String title, int contentId) {
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        tabSpec.setIndicator(title);
        tabSpec.setContent(contentId);
        return tabSpec;
    }

    /**
     * A new child fragment is built on every call and replaces whatever the container holds, so
     * each tab switch recreates it. Nothing is shown when either the plan detail or the plan list
     * is null.
     */
    private void showTabFragment(String tag, int containerId, String myPlanDetail, ArrayList<PlanChange> planChangeLists,String statusCode,String callingFrag) {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment;
        Bundle args;
        if (myPlanDetail != null && planChangeLists != null) {
            switch (containerId) {
                // My Plan receives its value under the "MyPlan" key only.
                case R.id.myPlanTab:
                    fragment = new MyPlanFragment();
                    args = new Bundle();
                    args.putString("MyPlan", myPlanDetail);
                    fragment.setArguments(args);
                    fragmentManager.beginTransaction().replace(containerId, fragment, tag).commit();
                    break;
                case R.id.changePlanTab:
                    fragment = new PlanChangeListFragment();
                    args = new Bundle();
                    args.putString("currentPlanCode", myPlanDetail);
                    args.putString("statusCode", statusCode);
                    args.putString("callingFrag", callingFrag);
                    args.putSerializable("CHG_PLAN_LIST", planChangeLists);
                    fragment.setArguments(args);
                    fragmentManager.beginTransaction().replace(containerId, fragment, tag).commit();

            }
        }
    }
    /**
     * Hides the content and shows the error panel; nothing in this class switches back.
     */
    private void showError(String message) {
        contentLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(message);
    }
    // Creates the fragment's view and sets up the tabs.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myplan_change,
                container, false);
        // Kept for the toast shown in onResult.
        activity = getActivity();
        tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        contentLayout = (LinearLayout) view.findViewById(R.id.content_planChange);
        errorLayout = (RelativeLayout) view.findViewById(R.id.errorLayout);
        errorText = (CustomTextView) view.findViewById(R.id.txtError);
        // The listener is registered before setupTabs adds the tabs.
        tabHost.setOnTabChangedListener(this);
        setupTabs();
        return view;
    }

    @Override
    public void onResult(int reqCode, String requesterName, String response) {

        System.out.println("Status Code"+reqCode);
        System.out.println("Reciver Name"+requesterName);
        System.out.println("Response"+response);
        // A null response counts as a connection failure; a reply that is not JSON, lacks a
        // "response" field or fails decryption shows the processing error.
        if (response != null) {
            try {
                JSONObject mainObject = new JSONObject(response);
                String planChangeResponse=CryptoUtil.decrypt(mainObject.getString("response"));
                    Toast.makeText(activity, planChangeResponse, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
                showError("Unable to process your request. Please try after sometime.");
            }
        } else {
            showError("Error connecting. Please try after sometime.");
        }

    }
    @Override
    public void onTabChanged(String tabId) {
        switch (tabId) {
            case "My Plan":
                // This tab gets the raw MY_PLAN JSON text, while Change Plan gets only the
                // extracted name.
                showTabFragment(tabId, R.id.myPlanTab,myPlan,
                        newPlans.get("NEWPLANS"),statusCode,callingFrag);

                selectedTab = 0;
                break;

            case "Change Plan":
                showTabFragment(tabId, R.id.changePlanTab,myPlanName,
                        newPlans.get("NEWPLANS"),statusCode,callingFrag);
                selectedTab = 1;
                break;
        }
    }
}
