/*
 * Lists plans a postpaid number can switch to, and drives the change. Each row shows name, amount
 * and description. Tapping select, or tapping submit with a radio option checked, opens a
 * confirmation dialog. Confirming builds a JSON payload with each value encrypted by CryptoUtil,
 * then encrypts the whole payload again. It sends the result through a PostRequestTask tagged
 * "METHOD_PLAN_CHANGE", together with the fragment and activity. The chosen mode is kept in the
 * shared changeMode field between the tap and the dialog, and onResult here has an empty body.
 */
package com.solsadex.ic.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsadex.ic.model.PlanChange;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * submitLabel, oldPlanCode and statusCode come from the constructor and apply to every row alike.
 */
public class PlanChangeAdapter extends ArrayAdapter implements PostRequestTask.ResultCallback {
    Activity activity;

    ArrayList<PlanChange> items;
    private LayoutInflater inflater;
    private Fragment fragment;
    PlanChangeViewHolder holder = new PlanChangeViewHolder();
    String submitLabel;
    private boolean loading;
    private String changeMode;
    private boolean immediateChosen;
    private AlertDialog dialog;
    private String statusCode, oldPlanCode;

    public PlanChangeAdapter(Fragment fragment,
                             Context context,
                             int textViewResourceId,
                             ArrayList<PlanChange> objects,
                             String label,
                             String oldPlan,
                             String status) {
        super(context, textViewResourceId, objects);
        this.fragment = fragment;
        this.items = objects;
        // The context must be an Activity or the cast throws; the activity is also what the dialog
        // builder and the request task receive.
        this.activity = (Activity) context;
        this.submitLabel = label;
        this.loading = false;
        this.oldPlanCode = oldPlan;
        // statusCode must not be null, because getView calls equalsIgnoreCase on it for every row.
        this.statusCode = status;

    }

    public PlanChange getItemAt(int position) {
        return this.items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return getItemAt(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate
        // the view

        if (inflater == null) {
            inflater = (LayoutInflater) this.activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        if (v == null) {
            // Inflated only when no recycled view is given, so the visibility and text of a reused
            // row carry over unless set again below.
            v = inflater.inflate(R.layout.plan_change_item, null);
        }

        // This local holder, not the field of the same name, is what the click listeners capture,
        // so each listener acts on its own row's views.
        final PlanChangeViewHolder holder = new PlanChangeViewHolder();
        holder.packNameText = (TextView) v.findViewById(R.id.txtPackName);
        holder.amountText = (TextView) v.findViewById(R.id.txtAmountValue);
        holder.detailText = (TextView) v.findViewById(R.id.txtPackDetail);
        holder.selectText = (TextView) v.findViewById(R.id.btnSelectClick);
        holder.submitText = (TextView) v.findViewById(R.id.btnClickSubmit);
        holder.cancelText = (TextView) v.findViewById(R.id.btnClickCancel);
        holder.optionsLayout = (RelativeLayout)v.findViewById(R.id.rlOptions);
        holder.optionGroup = (RadioGroup)v.findViewById(R.id.btnRadioGrp);
        holder.immediateRadio = (RadioButton) v.findViewById(R.id.radio_immd);
        holder.billCycleRadio = (RadioButton) v.findViewById(R.id.radio_bill);
        holder.detailText.setText(items.get(position).getPlanDesc());
        holder.packNameText.setText(items.get(position).getPlanName());
        holder.amountText.setText(items.get(position).getPlanAmount());
        immediateChosen = true;

        // Select is shown for "00" and hidden for "03"; any other code leaves whatever visibility
        // the inflated or recycled view already has.
        if(statusCode.equalsIgnoreCase("00")){
            holder.selectText.setVisibility(View.VISIBLE);
        }else if(statusCode.equalsIgnoreCase("03")){
            holder.selectText.setVisibility(View.GONE);
        }
        // Select skips the radio options and confirms with "BillCycle"; position is final, so the
        // listener reads the record of the row it was bound to.
        holder.selectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeMode = "BillCycle";
                showConfirmation(items.get(position).getPlanName(), items.get(position).getPlanDesc(), items.get(position).getPlanAmount(), items.get(position).getPlanMDN(),
                        items.get(position).getPlanProductType(), items.get(position).getComboStatus(), items.get(position).getPlanService(), items.get(position).getPlanCircle(), changeMode, oldPlanCode,
                        items.get(position).getDataCode());
            }
        });
        // Cancel hides the options panel and shows the select control again.
        holder.cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.optionsLayout.setVisibility(View.GONE);
                holder.selectText.setVisibility(View.VISIBLE);
            }
        });
        // The submit text is the constructor label, the same on every row.
        holder.submitText.setText(submitLabel);
        holder.submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no radio checked (id -1), only a toast is shown; otherwise the checked id
                // maps to "Today" or "BillCycle", and an id matching neither leaves changeMode at
                // its value from an earlier tap.
                if(holder.optionGroup.getCheckedRadioButtonId()==-1){
                    Toast.makeText(getContext(), "Select a Plan change option", Toast.LENGTH_SHORT).show();
                }else{
                    if(holder.optionGroup.getCheckedRadioButtonId()==R.id.radio_immd){
                        changeMode = "Today";
                    }else if(holder.optionGroup.getCheckedRadioButtonId()==R.id.radio_bill){
                        changeMode = "BillCycle";
                    }
                    showConfirmation(items.get(position).getPlanName(), items.get(position).getPlanDesc(), items.get(position).getPlanAmount(), items.get(position).getPlanMDN(),
                            items.get(position).getPlanProductType(), items.get(position).getComboStatus(), items.get(position).getPlanService(), items.get(position).getPlanCircle(), changeMode,
                            oldPlanCode, items.get(position).getDataCode());
                }
            }
        });


        return v;
    }

    class PlanChangeViewHolder {

        TextView packNameText, amountText, detailText, submitText, selectText, cancelText;
        RelativeLayout optionsLayout;
        RadioGroup optionGroup;
        RadioButton immediateRadio, billCycleRadio;

    }

    @Override
    public void onResult(int state, String action, String response) {
    }

    /**
     * Builds and shows a custom confirmation dialog for one plan; only its OK button goes on to
     * submitPlanChange, passing all eleven values through unchanged.
     */
    private void showConfirmation(String planName, final String planDesc, String amount, final String mdn, String productType,
                                  String comboStatus, String serviceType, String circle, final String mode, String oldPlan, String dataCode) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.alert_dialog_plan_change, null);

        alertDialogBuilder.setView(dialogView);
        TextView txtName = (TextView) dialogView.findViewById(R.id.txtMDN);
        txtName.setText("Plan Change Confirmation");
        TextView txtTitle = (TextView) dialogView.findViewById(R.id.txtAlertTitle);
        // Only a mode equal to "Today" in any case reads as immediate; anything else is described
        // as the next bill cycle.
        String stringEffectiveDate = mode.equalsIgnoreCase("Today")? " effective from immediate date":" effective from next Bill cycle";
        // The number shown in bold black is AppGlobals.mdn, not the mdn parameter that goes into
        // the request.
        txtTitle.setText(TextUtils.concat("You are about to change Plan for ", boldColored(AppGlobals.mdn, Color.BLACK), stringEffectiveDate));
        final TextView txtPackageName = (TextView) dialogView.findViewById(R.id.txtPackName);
        txtPackageName.setText(planName);
        txtPackageName.setTextColor(Color.BLACK);
        final TextView txtPackageAmount = (TextView) dialogView.findViewById(R.id.txtPackAmt);
        txtPackageAmount.setText(amount);
        txtPackageAmount.setTextColor(Color.BLACK);
        final TextView txtPackageValidity = (TextView) dialogView.findViewById(R.id.txtPackValidity);
        txtPackageValidity.setText(planDesc);
        txtPackageValidity.setTextColor(Color.BLACK);

        Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
        btnCancel.setText("CANCEL");
        Button btnYes = (Button) dialogView.findViewById(R.id.btnYes);
        btnYes.setText("OK");
        // Stored in a field so both button listeners can close it; a later call replaces it.
        dialog = alertDialogBuilder.create();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before the request is built and started.
                dialog.cancel();
                submitPlanChange(planName, planDesc, amount, mdn, productType, comboStatus, serviceType, circle, mode, oldPlan, dataCode);
            }
        });
        // Clears the default dialog window background so only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Each field is encrypted on its own, then the JSON text holding those ciphertexts is
     * encrypted once more and used as the request parameters.
     */
    private void submitPlanChange(String planName, String planDesc, String amount,  String mdn, String productType,
                                  String comboStatus, String serviceType, String circle, String mode, String oldPlan, String dataCode) {
        try{
            JSONObject payloadObj = new JSONObject();
            payloadObj.put("mdn", CryptoUtil.encrypt(mdn));
            payloadObj.put("productType", CryptoUtil.encrypt(productType));
            payloadObj.put("serviceType", CryptoUtil.encrypt(serviceType));
            payloadObj.put("circleCode", CryptoUtil.encrypt(circle));
            payloadObj.put("planDesc", CryptoUtil.encrypt(planDesc));
            payloadObj.put("mrp", CryptoUtil.encrypt(amount));
            payloadObj.put("oldPlanCode", CryptoUtil.encrypt(oldPlan));
            // The plan name is what is sent as the new plan code, just as the amount is sent as
            // mrp.
            payloadObj.put("newPlanCode", CryptoUtil.encrypt(planName));
            payloadObj.put("comboYN", CryptoUtil.encrypt(comboStatus));
            payloadObj.put("dataCode", CryptoUtil.encrypt(dataCode));
            String params = CryptoUtil.encrypt(payloadObj.toString());
            String url = "http://service.example/app2/service/loginprocess/postpaidPlanChangeActivation/android/";
            PostRequestTask conn = new PostRequestTask(fragment, activity,
                    "METHOD_PLAN_CHANGE", params,
                    url,
                    false);
            conn.execute();
        }catch(Exception ex){
            // Any exception from encryption or JSON building is printed, and no request is
            // started.
            ex.printStackTrace();
        }
    }

    /**
     * Wraps the whole string in bold and a foreground colour; SPAN_EXCLUSIVE_EXCLUSIVE keeps text
     * inserted at either edge outside the styling, and a null str throws at str.length().
     */
    SpannableStringBuilder boldColored(String str, int color){
        SpannableStringBuilder strHead = new SpannableStringBuilder(str);
        strHead.setSpan(new android.text.style.StyleSpan(Typeface.BOLD), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        strHead.setSpan(new android.text.style.ForegroundColorSpan(color), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return strHead;
    }


}
