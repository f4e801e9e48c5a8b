/*
 * Lists the plans a user can switch to and handles the reply to a plan change request.
 * onCreateView binds the views, resets the list, wires the reload icon and calls loadPlans, which
 * reads the plan list, current plan, status code and calling screen from the arguments and hands
 * them to a PlanChangeAdapter together with this fragment. Replies to requests arrive through
 * onResult, the PostRequestTask callback this class implements. A successful plan change shows the
 * server message and, on Ok, replaces the main content frame with a screen chosen by callingFrag;
 * failures at either stage switch to the error panel.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsadex.ic.adapter.PlanChangeAdapter;
import com.solsadex.ic.model.PlanChange;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanChangeListFragment extends Fragment implements PostRequestTask.ResultCallback {
    ListView planList;

    ArrayList<PlanChange> plans;
    LinearLayout contentLayout;
    RelativeLayout errorLayout;
    CustomTextView  errorText;
    TextView processMessage;
    ImageView reloadButton;
    private Activity activity;
    private Bundle arguments;
    private String callingFrag;

    /**
     * The reload icon reruns loadPlans, which rebuilds the adapter from the same arguments.
     */
    private void setReloadListener() {
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPlans();
            }
        });
    }
    private void bindViews(View view) {
        planList = (ListView) view.findViewById(R.id.listmyoffers);
        contentLayout = (LinearLayout) view.findViewById(R.id.content_myOffer);
        errorLayout= (RelativeLayout) view.findViewById(R.id.errorLayout);
        errorText= (CustomTextView) view.findViewById(R.id.txtError);
        reloadButton= (ImageView) view.findViewById(R.id.imgReload);
        processMessage = (TextView) view.findViewById(R.id.process_message);
    }

    private void showError(String message) {
        contentLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(message);

    }

    /**
     * Runs after bindViews and before loadPlans in onCreateView; plans starts empty, and loadPlans
     * replaces it.
     */
    public void init() {
        activity = getActivity();
        plans=new ArrayList<PlanChange>();
    }

    public void loadPlans() {
        arguments = getArguments();
        if (plans != null) {
            plans = new ArrayList<PlanChange>(); // the list in the arguments stays for a reload
        }
        // Whatever list was built above is overwritten here; plans is null when the arguments hold
        // no CHG_PLAN_LIST, which leads to the connection error below.
        plans = (ArrayList<PlanChange>) arguments.getSerializable("CHG_PLAN_LIST");
        String myPlan = arguments.getString("currentPlanCode");
        String statusCode=arguments.getString("statusCode");
        callingFrag=arguments.getString("callingFrag");

        if (plans != null) {
            try {
                errorLayout.setVisibility(View.GONE);
                try{
                    // Status "00" hides the processing message and "03" shows it; any other code
                    // leaves it as the layout set it. A null status code throws here and is caught
                    // below, showing the processing error instead of the list.
                    if(statusCode.equalsIgnoreCase("00")){
                        processMessage.setVisibility(View.GONE);

                    }else if(statusCode.equalsIgnoreCase("03")){
                        processMessage.setVisibility(View.VISIBLE);

                    }

                    // The adapter receives this fragment, the activity, the list, the "SUBMIT"
                    // label, the current plan and the status code; a failure while building or
                    // attaching it lands in the inner catch.
                    PlanChangeAdapter adapter = new PlanChangeAdapter(PlanChangeListFragment.this,getActivity(), 0, plans, "SUBMIT",myPlan,statusCode);
                    planList.setAdapter(adapter);
                }catch (Exception e){
                    e.printStackTrace();
                    showError("Unable to process your request. Please try after sometime.");
                }

            } catch (Exception e) {
                e.printStackTrace();
                showError("Unable to process your request. Please try after sometime.");
            }
        }else {
            showError("Error connecting. Please try after sometime.");
        }
    }

    // Creates the fragment's view and shows the plan list.
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_planchange_list,
                container, false);
        bindViews(view);
        init();
        setReloadListener();
        loadPlans();
        return view;
    }

    @Override
    public void onResult(int reqCode, String requesterName, String response) {

        if (response != null) {
            try {
                JSONObject mainObject = new JSONObject(response);
                // Each field is decrypted on its own; the status_desc result is discarded.
                String statusCode = CryptoUtil.decrypt(mainObject.getString("status_code"));
                CryptoUtil.decrypt(mainObject.getString("status_desc"));
                String planChangeResponse=CryptoUtil.decrypt(mainObject.getString("response"));
                // Only "00" counts as success, and within it only the requester name
                // "METHOD_PLAN_CHANGE" opens a dialog; other names do nothing.
                if (statusCode.equalsIgnoreCase("00")) {
                    errorLayout.setVisibility(View.GONE);
                    switch (requesterName) {
                        case "METHOD_PLAN_CHANGE":
                            AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
                            builder.setMessage(planChangeResponse);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                     dialog.dismiss();
                                    Fragment fragment=null;
                                    // A case-insensitive match on "MyPlan" returns to
                                    // PlanFragment; any other non-null value opens
                                    // ManageServicesFragment.
                                    if(callingFrag.equalsIgnoreCase("MyPlan")){
                                        fragment=new PlanFragment();
                                    }else {
                                        fragment=new ManageServicesFragment();
                                          }
                                    // The activity's fragment manager, not the child one, swaps
                                    // the main content_frame, and adding to the back stack lets
                                    // Back return to this screen.
                                    getActivity().getSupportFragmentManager().beginTransaction().
                                    setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_down).
                                    replace(R.id.content_frame, fragment).
                                    addToBackStack((String) null).
                                    commit();
                                }
                            });
                            builder.create().show();
                            break;
                    }

                }else {

                    // For any other status the server's response text is shown with an Ok button
                    // that only closes the dialog, leaving the list in place.
                    AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
                    builder.setMessage(planChangeResponse);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();

                        }
                    });
                    builder.create().show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showError("Unable to process your request. Please try after sometime.");
            }
        } else {
            showError("Error connecting. Please try after sometime.");
        }



    }
}
