/*
 * Shows the tariff plan of the selected connection and lets the user ask for a tariff change.
 * onCreateView binds the views, wires the listeners and calls loadPlan. loadPlan posts an
 * encrypted request whose receiver name is the service type. Every reply, for a plan or a change
 * request, returns through onResult, which decrypts the reply envelope and branches on that
 * receiver name. The change flow runs showTariffChangeDialog, then submitCsrRequest on Submit,
 * then a confirmation dialog built in onResult. Connection data comes from the shared AppGlobals
 * list and selected index.
 */
package com.solsadex.ic.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.Toast;

import com.solsadex.ic.model.User;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanFragment extends Fragment implements PostRequestTask.ResultCallback {
    private Activity activity;
    TextView planText, monthlyChargeText, localText, stdText;
    LinearLayout planLayout,tariffChangeLayout;
    RelativeLayout errorLayout;
    CustomTextView errorText;
    ImageView reloadImage;
    /**
     * Holds the request most recently started; each plan load or CSR submit replaces it with a new
     * PostRequestTask.
     */
    PostRequestTask task;
    Button tariffChangeButton;
    /**
     * Kept as fields so that click listeners, which are created before the dialogs exist, can
     * dismiss them at click time.
     */
    private Dialog changeDialog,csrDialog;
    /**
     * The connection is captured once in onCreateView, and submitCsrRequest takes both of its
     * service types from it, whereas loadPlan reads the global selection again on every call.
     */
    private User subscriber;

    // Inflates the plan layout and starts loading the plan of the selected connection.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_my_plan, container, false);
        // Stored before loadPlan runs, because every PostRequestTask is given this activity, and
        // the toasts and dialogs in onResult use it too.
        activity=getActivity();
        // Views must be bound before setupListeners, which attaches listeners to reloadImage and
        // tariffChangeButton and would otherwise throw a NullPointerException.
        bindViews(view);
        setupListeners();
        subscriber=AppGlobals.items.get(AppGlobals.selectedIndex);

        loadPlan(AppGlobals.mdn,AppGlobals.items.get(AppGlobals.selectedIndex).getServiceType());
        return view;
    }

    private void setupListeners() {
        reloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries using the current global selection, so a selectedIndex changed since
                // onCreateView is picked up here.
                loadPlan(AppGlobals.mdn,AppGlobals.items.get(AppGlobals.selectedIndex).getServiceType());
            }
        });

       tariffChangeButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The category and subcategory pass through the dialog unchanged and reach
               // submitCsrRequest when Submit is pressed.
               showTariffChangeDialog("Account Related","Tariff Plan Change","Submit and our customer care representative will call you soon. Do you want to change your Tariff Plan?");
           }
       });
    }

    private void bindViews(View view) {
        planText = (TextView) view.findViewById(R.id.txtPlan);
        localText = (TextView) view.findViewById(R.id.txtLocal);
        stdText = (TextView) view.findViewById(R.id.txtStd);
        monthlyChargeText = (TextView) view.findViewById(R.id.txtMonthlyCharge);
        planLayout = (LinearLayout) view.findViewById(R.id.linPlan);
        errorLayout = (RelativeLayout) view.findViewById(R.id.errorLayout);
        errorText = (CustomTextView) view.findViewById(R.id.txtError);
        reloadImage = (ImageView) view.findViewById(R.id.imgReload);
        tariffChangeLayout=(LinearLayout)view.findViewById(R.id.linBtnTariffPlanChg);
        tariffChangeButton=(Button)view.findViewById(R.id.btnTariffPlanChg);
    }

    /**
     * Puts the encrypted number in a JSON object, encrypts the whole JSON string again, then posts
     * it to the postpaid or prepaid endpoint. The service type also serves as the receiver name
     * that onResult switches on. Any other service type matches no case, so nothing is sent.
     * Exceptions are only printed, which leaves the screen as it was.
     */
    private void loadPlan(String mdn,String servicetype) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("mdn", CryptoUtil.encrypt(mdn));
            String input = jsonObj.toString();
            String Resquest = CryptoUtil.encrypt(input);
            // A null service type throws a NullPointerException at this switch, and the generic
            // catch below prints it.
            switch (servicetype) {
                case "POSTPAID":
                    task = new PostRequestTask(this, activity,
                            "POSTPAID", Resquest,
                            "https://selfcare.example/care2/service/care/myplanPostpaid/android/", false);
                    task.execute();
                    break;
                case "PREPAID":
                    task = new PostRequestTask(this, activity,
                            "PREPAID", Resquest,
                            "https://selfcare.example/care2/service/care/myplanPrepaid/android/", false);
                    task.execute();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a dialog from a custom layout and shows the given message. Submit dismisses it and
     * sends a change request with a fixed description; Cancel only dismisses it.
     */
    private void showTariffChangeDialog(final String category, final String subCategory,String message) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.alert_dialog_tariff_plan_change, null);
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        // Not cancelable, so Back or a tap outside does not close it; only the two buttons do.
        alert.setView(view).setCancelable(false);
        changeDialog = alert.create();
        Button submit = (Button) view.findViewById(R.id.btnSubmit);
        Button cancel = (Button) view.findViewById(R.id.btnCancel);
        TextView txtMsg=(TextView)view.findViewById(R.id.txtConfMsg);
        txtMsg.setText(message);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeDialog.dismiss();
                submitCsrRequest(category, subCategory, "Tariff Plan Change Request.");
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeDialog.dismiss();
            }
        });

        // A transparent window background lets the inflated layout draw its own look in place of
        // the default frame. The animation style is set before show so the window uses it when it
        // appears.
        changeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        changeDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        changeDialog.show();
    }

    /**
     * Hides the plan details and shows the error panel, whose reload image runs loadPlan again.
     */
    private void showError(String message) {
        planLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(message);
    }

    /**
     * Each field is encrypted on its own, then the JSON string is encrypted once more, the same
     * two-layer format loadPlan uses. The reply is handled in the METHOD_SUBMIT_CSR branch of
     * onResult.
     */
    private void submitCsrRequest(String category, String subCategory, String description) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("mdn", CryptoUtil.encrypt(AppGlobals.mdn));
            jsonObj.put("category", CryptoUtil.encrypt(category));
            jsonObj.put("subCategory", CryptoUtil.encrypt(subCategory));
            // subscriber is set in onCreateView, which runs before any button in this view can be
            // clicked.
            jsonObj.put("servicetype",CryptoUtil.encrypt(subscriber.getServiceType()));
            jsonObj.put("description",CryptoUtil.encrypt(description));
            jsonObj.put("cType", CryptoUtil.encrypt(subscriber.getProductServiceType()));
            String input = jsonObj.toString();
            String request = CryptoUtil.encrypt(input);
            task = new PostRequestTask(PlanFragment.this, activity,
                    "METHOD_SUBMIT_CSR", request,
                    "https://selfcare.example/care2/service/care/submitCSRReq/android/", false);
            task.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles every reply. A null response shows the connection error. Otherwise the envelope's
     * status_code, status_desc and response strings are each decrypted, and a status code of "00"
     * is treated as success. The branches cover the tariff change parameters, the CSR submission,
     * and otherwise the POSTPAID or PREPAID plan. A JSONException outside the inner catches shows
     * the generic error panel.
     */
    @Override
    public void onResult(int statusCode, String receiverName, String response) {
        System.out.println("Status Code" + statusCode);
        System.out.println("Reciver Name" + receiverName);
        System.out.println("Response" + response);
        if (response != null) {
            try {
                JSONObject jObject = new JSONObject(response);
                String globalStatusCode = CryptoUtil.decrypt(jObject.getString("status_code"));
                CryptoUtil.decrypt(jObject.getString("status_desc"));
                String globalResponse = CryptoUtil.decrypt(jObject.getString("response"));

                if (receiverName.equalsIgnoreCase("TARIFF_PLAN_CHG_PARAMS")) {
                    if (globalStatusCode.equalsIgnoreCase("00")) {
                        try {
                            JSONArray array = new JSONArray(globalResponse);
                            JSONObject newObject = array.getJSONObject(0);
                            if (newObject.has("resValue")) {
                                // Splits on the literal three-character separator #*$. For
                                // example, "A#*$B#*$C" gives category A, subcategory B and message
                                // C. Fewer than three parts throws an index exception, which the
                                // catch below turns into a toast.
                                final String[] resValue = ((String) newObject.get("resValue")).split("\\#\\*\\$");
                                showTariffChangeDialog(resValue[0],resValue[1],resValue[2]);
                            }
                        } catch (Exception e) {
                            Toast.makeText(activity, "Unable to process your request. Please try after sometime.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // On failure, the decrypted response text itself is shown as the message.
                        Toast.makeText(activity, globalResponse, Toast.LENGTH_LONG).show();
                    }
                }else if (receiverName.equalsIgnoreCase("METHOD_SUBMIT_CSR")) {
                    if (globalStatusCode.equalsIgnoreCase("00")){
                        try {
                        AlertDialog.Builder builder=new AlertDialog.Builder(activity);
                        builder.setMessage(globalResponse);
                        builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // csrDialog is read at click time, after the assignment below has
                                // run, so it refers to this dialog.
                                csrDialog.dismiss();

                            }
                        });
                        csrDialog=builder.create();
                        csrDialog.show();
                        }catch (Exception e){
                            Toast.makeText(activity, "Unable to process your request. Please try after sometime.", Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(activity,globalResponse,Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Success reveals the plan panel and hides any earlier error. A receiver name
                    // other than the two service types matches no case and leaves the text views
                    // unchanged.
                    if (globalStatusCode.equalsIgnoreCase("00")) {
                        planLayout.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                        switch (receiverName) {
                            case "POSTPAID": {
                                JSONObject jobj = new JSONObject(globalResponse);
                                SpannableStringBuilder builder=new SpannableStringBuilder("Plan: "+jobj.getString("plan_name"));
                                planText.setText(builder);
                                SpannableStringBuilder builder1=new SpannableStringBuilder("Monthly Rental: "+jobj.getString("monthly_rental"));
                                monthlyChargeText.setText(builder1);
                                // Adds a line break before certain keywords and a blank line
                                // before the SMS rate, so that each charge sits on its own line.
                                String localStr = jobj.getString("local_charges").trim().replace("Northwind", "\nNorthwind").replace("Per unit local SMS", "\n\nPer unit local SMS").replace("Offnet", "\nOffnet");

                                SpannableStringBuilder builder2=new SpannableStringBuilder("Local: "+localStr);
                                // Bolds characters 0 to 5, which is exactly the word Local in the
                                // prefix; the STD span below likewise covers characters 0 to 3.
                                builder2.setSpan(new StyleSpan(Typeface.BOLD),0,5,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                localText.setText(builder2);
                                // Same reshaping as the local charges, plus a line break after
                                // each Std.
                                String stdStr = jobj.getString("std_charges").trim().replace("Northwind", "\nNorthwind").replace("Per unit STD SMS", "\n\nPer unit STD SMS").replace("Std","Std\n").replace("Offnet","\nOffnet");

                                SpannableStringBuilder builder3=new SpannableStringBuilder("STD: "+stdStr);
                                builder3.setSpan(new StyleSpan(Typeface.BOLD),0,3,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                stdText.setText(builder3);
                            }
                            break;
                            case "PREPAID": {
                                // A reply containing this phrase hides the STD line; the same text
                                // is still shown in the local line below.
                                if(globalResponse.contains("request could not")){
                                    stdText.setVisibility(View.GONE);
                                }
                                planText.setText("Plan: PREPAID");
                                monthlyChargeText.setVisibility(View.GONE);

                                // For example, "a,b" becomes two lines, "-Local" starts a new line
                                // and each Base gets a blank line before it. The final trim drops
                                // any breaks added at either end.
                                String localStr = globalResponse.trim().replace("-Local", "\nLocal").replace(",", "\n").replace("Base","\n\nBase").trim();
                                localText.setText(localStr);
                            }
                            break;
                        }
                    } else {
                        // A non-success plan reply replaces the plan panel with the server's
                        // message.
                        showError(globalResponse);
                    }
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
