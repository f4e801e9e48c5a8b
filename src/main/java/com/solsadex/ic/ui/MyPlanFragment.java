/*
 * Shows the tariff plan for the account selected in AppGlobals. onCreateView binds the views, then
 * either shows postpaid data passed in the fragment arguments under "MyPlan" or, for a prepaid
 * account, posts an encrypted request whose reply reaches onResult with receiver name "PREPAID".
 * Both paths format the charge text with inserted line breaks and bold labels. Any failure swaps
 * the plan layout for the error layout, whose reload image repeats the fetch. payTitleText stays
 * hidden on the arguments path and is shown once a network result arrives.
 */
package com.solsadex.ic.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.PostRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

import com.solsadex.ic.ym.R;

public class MyPlanFragment extends Fragment implements PostRequestTask.ResultCallback {

    LinearLayout planLayout;
    RelativeLayout errorLayout;
    CustomTextView errorText, payTitleText;
    TextView localChargesText, stdChargesText, planNameText, monthlyRentalText;
    Button actionButton;
    ImageView reloadImage;
    private Bundle arguments;
    PostRequestTask task;
    private Activity activity;

    //Set listeners
    private void setupListeners() {

        reloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected account is read again on every click, so a reload after the
                // selection changes fetches for the new account.
                fetchPlan(AppGlobals.mdn, AppGlobals.items.get(AppGlobals.selectedIndex).getServiceType());
            }
        });

    }

    //Show plan for Postpaid User
    private void showPlanDetails() {

        // Hidden on this path; onResult makes it visible again, so the title appears only after a
        // network result.
        payTitleText.setVisibility(View.GONE);
        arguments = getArguments();
        // getArguments() must be non-null here; a missing "MyPlan" key gives null and leads to the
        // connection error message below.
        String myPlan = arguments.getString("MyPlan");
        if (myPlan != null) {
            try {
                JSONObject obj = new JSONObject(myPlan);
                planLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                // getString throws JSONException when any of the four keys is missing, which drops
                // the partly filled layout and shows the generic error instead.
                SpannableStringBuilder builder = new SpannableStringBuilder("Plan: " + obj.getString("plan_name"));
                planNameText.setText(builder);
                builder = new SpannableStringBuilder("Monthly Rental: " + obj.getString("monthly_rental"));
                monthlyRentalText.setText(builder);
                // The replace chain inserts line breaks before fixed phrases in the server text;
                // each replace is literal and case-sensitive, so a phrase spelled differently
                // stays on its line.
                builder = new SpannableStringBuilder("Local: " + obj.getString("local_charges").trim().replace("Reliance", "\nReliance").replace("Per unit local SMS", "\n\nPer unit local SMS").replace("Offnet","\nOffnet"));
                // Span 0 to 5 bolds exactly the word "Local" in "Local: ..." and leaves the colon
                // plain; changing the label text means changing this end index too.
                builder.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                localChargesText.setText(builder);
                // Here "Std" gets a break after it rather than before; the earlier "Per unit STD
                // SMS" replace is not affected by it because matching is case-sensitive.
                builder = new SpannableStringBuilder("STD: " + obj.getString("std_charges").trim().replace("Reliance", "\nReliance").replace("Per unit STD SMS", "\n\nPer unit STD SMS").replace("Std", "Std\n").replace("Offnet","\nOffnet"));
                // Span 0 to 3 covers the "STD" of the "STD: " prefix.
                builder.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                stdChargesText.setText(builder);
            } catch (JSONException e) {
                e.printStackTrace();
                showError("Unable to process your request. Please try after sometime.");
            }
        } else
            showError("Error connecting. Please try after sometime.");

    }

    //Bind Views
    private void bindViews(View v) {
        planNameText = (TextView) v.findViewById(R.id.txtPlan);
        localChargesText = (TextView) v.findViewById(R.id.txtLocal);
        stdChargesText = (TextView) v.findViewById(R.id.txtStd);
        monthlyRentalText = (TextView) v.findViewById(R.id.txtMonthlyCharge);
        planLayout = (LinearLayout) v.findViewById(R.id.linPlan);
        errorLayout = (RelativeLayout) v.findViewById(R.id.errorLayout);
        errorText = (CustomTextView) v.findViewById(R.id.txtError);
        payTitleText = (CustomTextView) v.findViewById(R.id.payTitle);
        reloadImage = (ImageView) v.findViewById(R.id.imgReload);
        actionButton = (Button) v.findViewById(R.id.btnTariffPlanChg);
    }

    //Fetch MyPlan
    private void fetchPlan(String mdn, String lob) {
        // The account number is encrypted on its own and placed under "mdn", then the whole JSON
        // text is encrypted again to form the request body.
        try {
            JSONObject obj = new JSONObject();
            obj.put("mdn", CryptoUtil.encrypt(mdn));
            String myPlan = CryptoUtil.encrypt(obj.toString());
            // Only the exact strings "POSTPAID" and "PREPAID" act. POSTPAID ignores the built body
            // and shows the plan from the arguments, any other value changes nothing, and a null
            // lob throws and is caught below.
            switch (lob) {
                case "POSTPAID":
                    showPlanDetails();
                    break;
                case "PREPAID":
                    // The receiver name "PREPAID" is what onResult switches on to choose the
                    // prepaid formatting.
                    task = new PostRequestTask(this, activity, "PREPAID", myPlan, "https://api.example/portal2/service/portal/myplanPrepaid/android/", false);
                    task.execute();
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Any other failure is only logged, leaving the views as they were.
            e.printStackTrace();
        }
    }

    /**
     * Only the plan and error layouts are swapped; actionButton and payTitleText keep their
     * current visibility.
     */
    private void showError(String s) {
        planLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(s);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_plan, container, false);
        activity = getActivity();      //Get activity
        bindViews(rootView);
        setupListeners();
        // Prepaid accounts, in any letter case, load from the server; every other service type
        // shows the plan from the arguments with no request.
        if(AppGlobals.items.get(AppGlobals.selectedIndex).getServiceType().equalsIgnoreCase("PREPAID"))
            fetchPlan(AppGlobals.mdn,AppGlobals.items.get(AppGlobals.selectedIndex).getServiceType());
        else
            showPlanDetails();
        return rootView;
    }


    @Override
    public void onResult(int statusCode, String receiverName, String result) {
        // Made visible for every result, including errors and a null result.
        payTitleText.setVisibility(View.VISIBLE);
        System.out.println("Status Code" + statusCode);//Status code
        System.out.println("Reciver Name" + receiverName);
        System.out.println("Response" + result);//Actual Response

        if (result != null) {
            try {
                JSONObject obj = new JSONObject(result);
                // Each of the three fields arrives encrypted and is decrypted before use; a
                // missing field throws JSONException and leads to the generic error.
                String statusCode1 = (CryptoUtil.decrypt(obj.getString("status_code")));
                String statusDesc = (CryptoUtil.decrypt(obj.getString("status_desc")));
                String response = (CryptoUtil.decrypt(obj.getString("response")));

                // Only status "00" counts as success; for any other status the decrypted response
                // text itself is shown as the error message.
                if (statusCode1.equalsIgnoreCase("00")) {
                    planLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    switch (receiverName) {
                        case "POSTPAID":
                            // Uses the same formatting as showPlanDetails but reads from the
                            // decrypted response; keep the two in step when changing labels or
                            // span indices.
                            JSONObject plan = new JSONObject(response);
                            SpannableStringBuilder builder = new SpannableStringBuilder("Plan: " + plan.getString("plan_name"));
                            planNameText.setText(builder);
                            builder = new SpannableStringBuilder("Monthly Rental: " + plan.getString("monthly_rental"));
                            monthlyRentalText.setText(builder);
                            builder = new SpannableStringBuilder("Local: " + plan.getString("local_charges").trim().replace("Reliance", "\nReliance").replace("Per unit local SMS", "\n\nPer unit local SMS").replace("Offnet","\nOffnet"));
                            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            localChargesText.setText(builder);
                            builder = new SpannableStringBuilder("STD: " + plan.getString("std_charges").trim().replace("Reliance", "\nReliance").replace("Per unit STD SMS", "\n\nPer unit STD SMS").replace("Std", "Std\n").replace("Offnet","\nOffnet"));
                            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            stdChargesText.setText(builder);
                            break;
                        case "PREPAID":
                            // A response containing this phrase hides the STD line; the phrase
                            // itself still shows as the local charges text below.
                            if(response.contains("request could not"))
                                stdChargesText.setVisibility(View.GONE);
                            planNameText.setText("Plan: PREPAID");
                            monthlyRentalText.setVisibility(View.GONE);
                            // For example "Base 10-Local 1,STD 2" ends up as Base 10, Local 1 and
                            // STD 2 on separate lines; "Base" first gains two leading breaks,
                            // which the final trim removes.
                            response = response.trim().replace("-Local","\nLocal").replace(",","\n").replace("Base","\n\nBase").trim();
                            localChargesText.setText(response);
                            break;
                    }
                } else
                    showError(response);
            } catch (JSONException e) {
                e.printStackTrace();
                showError("Unable to process your request. Please try after sometime.");
            }

        } else {
            showError("Error connecting. Please try after sometime.");
        }

    }
}
