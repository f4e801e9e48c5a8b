/*
 * Lists recharge packs passed in through the fragment arguments in a spinner. Each selection posts
 * an encoded request for that pack's plan details and draws the decoded JSON reply as rows in a
 * table. The activate button opens a payment dialog that checks the optional GST number and email,
 * then sends an encoded payment request through PostRequestTask. onResult reads that reply and
 * opens the payment SDK activity when the response says so. State is shared across these steps:
 * onCreateView sets args and packs, onItemSelected sets selectedPack, showPaymentDialog sets mdn,
 * and the submit click sets gstNumber and email.
 */
package com.solsadex.ic.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.billdesk.sdk.PaymentOptions;
import com.solsadex.ic.adapter.SpinnerOptionAdapter;
import com.solsadex.ic.model2.Record;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.EmailValidator;
import com.solsadex.ic.util.PaymentCallback;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own spinner listener, its own button listener and the ResultCallback for its
 * PostRequestTask, so every reply returns to onResult here.
 */
public class RechargePackFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, PostRequestTask.ResultCallback {

  private Spinner packSpinner;
  private Button activateButton;

  /**
   * Read in onCreateView from the "RECH_ITEM_BEAN" argument through an unchecked cast to ArrayList
   * of Record.
   */
  private ArrayList<Record> packs;
  private ArrayAdapter<Record> packAdapter;
  private FragmentActivity activity;
  SharedPreferences prefs;
  private Bundle args;

  /**
   * A new dialog is built on every showPaymentDialog call. The cancel button or a successful
   * payment reply dismisses it.
   */
  private Dialog paymentDialog;
  /**
   * Null until the spinner reports a selection. showPaymentDialog and submitPayment both
   * dereference it, so the dialog needs a prior selection.
   */
  private Record selectedPack;
  private String tabId;
  /**
   * Written only by the email field's text watcher. If the field is never edited it stays false,
   * or keeps its value from an earlier dialog.
   */
  private boolean emailValid = false;
  /**
   * Set by showPaymentDialog and later read by submitPayment and onResult, so it must be filled
   * before either runs.
   */
  private String mdn = "";
  /**
   * Captured from the dialog when submit is pressed, then sent as gstNo and gstEmail by
   * submitPayment.
   */
  private String gstNumber = "", email = "";
  private String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";

  private TableLayout planTable;

  /**
   * The payment number comes from the "instantRechMdn" argument and falls back to the global
   * number when that argument is an empty string.
   */
  private void showPaymentDialog() {

    mdn = args.getString("instantRechMdn");
    if (mdn.equals("")) {
      mdn = AppGlobals.mdn;
    }
    View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_payment, null);
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
    dialogBuilder.setView(dialogView).setCancelable(false);
    paymentDialog = dialogBuilder.create();
    Button btnSubmit = (Button) dialogView.findViewById(R.id.btnSubmit);
    Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
    final EditText edtAmount = (EditText) dialogView.findViewById(R.id.edtAmtPay);
    // The amount field shows the pack value as text and is disabled, so the user cannot change the
    // amount that is paid.
    edtAmount.setText(selectedPack.getValue() + "");
    edtAmount.setEnabled(false);
    TextView txtMdn = (TextView) dialogView.findViewById(R.id.txtMDN);
    txtMdn.setText(mdn);
    final LinearLayout gstLayout = (LinearLayout) dialogView.findViewById(R.id.gstLayout);
    final EditText edtGSTN = (EditText) dialogView.findViewById(R.id.edtGSTN);
    final EditText edtGST_email = (EditText) dialogView.findViewById(R.id.edtGST_email);
    // Moving focus into the GST field clears any error shown on the email field.
    edtGSTN.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          edtGST_email.setError(null);
        }

      }
    });

    edtGST_email.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // On each edit the field's background and the emailValid flag are updated together, and
        // the submit handler reads only that flag.
        if (EmailValidator.isValidEmail(s.toString().trim()) && s.length() > 0) {
          clearErrorBackground(edtGST_email);
          emailValid = true;
        } else {
          setErrorBackground(edtGST_email);
          emailValid = false;
        }
      }
    });

    edtGST_email.setHint(Html.fromHtml("Email ID <font color=#FF9999>(Optional)</font>"));
    edtGSTN.setHint(Html.fromHtml("GST number <font color=#FF9999>(Optional)</font>"));
    // The GST inputs are shown only when the global flag equals "Y", ignoring case. Any other
    // value hides them, though submit still reads both fields.
    if (AppGlobals.gstEnabled.equalsIgnoreCase("Y")) {
      gstLayout.setVisibility(View.VISIBLE);
    } else {
      gstLayout.setVisibility(View.GONE);
    }

    btnSubmit.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        edtGSTN.setFocusable(true);
        // Drops the first character of the displayed amount, so "X50" gives "50". A one-character
        // value gives "", which the next check rejects.
        String amount = edtAmount.getText().toString().substring(1);
        gstNumber = edtGSTN.getText().toString();
        email = edtGST_email.getText().toString();
        // Rejects an empty amount or a lone ".", which parseDouble cannot read as a number.
        if (TextUtils.isEmpty(amount) || amount.equals(".")) {

          edtAmount.setError(
              "Please enter amount");

        } else {
          if (Double.parseDouble(amount) <= 0) {
            edtAmount.setError("Amount should be greater than zero");
          } else {
            // A GST number of 1 to 14 characters is rejected. A blank field, or one of 15 or more
            // characters, passes, so 10 characters shows the error and 16 does not.
            if (edtGSTN.getText().toString().length() < 15 && edtGSTN.getText().toString().length() > 0) {
              edtGSTN.requestFocus();
              edtGSTN.setError("Please enter 15 digit GST number");
            } else {
              // With no GST number, an empty email submits at once. A non-empty email must have
              // passed the watcher's check.
              if (edtGSTN.getText().toString().length() == 0) {
                if (edtGST_email.getText().toString() == null || edtGST_email.getText().toString().equalsIgnoreCase("")) {
                  submitPayment();
                } else {
                  edtGST_email.requestFocus();
                  if (!emailValid)
                    edtGST_email.setError("Please enter valid email ID");
                  else {
                    //submit call
                    submitPayment();
                  }
                }
              } else {
                // With a GST number present, the email becomes required and must also be valid
                // before submitting.
                edtGST_email.requestFocus();
                if (edtGST_email.getText().toString() == null) {
                  submitPayment();
                } else if (edtGST_email.getText().toString().equalsIgnoreCase("")) {
                  edtGST_email.setError("Email ID is mandatory if GST No. is provided");
                } else {
                  if (!emailValid)
                    edtGST_email.setError("Please enter valid email ID");
                  else {
                    //submit call
                    submitPayment();
                  }
                }

              }

            }
          }
        }
      }
    });

    btnCancel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        paymentDialog.dismiss();
      }
    });

    // The transparent window background lets the inflated layout's own background show, and the
    // style sets the enter and exit animation.
    paymentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    paymentDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
    paymentDialog.show();
  }

  /**
   * The amount is taken from the selected pack, not from the dialog field, and loses its first
   * character as in the dialog. Each field is encoded on its own, and then the whole JSON text is
   * encoded again. If put throws, the trace is printed and whatever fields were added are still
   * sent.
   */
  private void submitPayment() {
    JSONObject jsonObject = new JSONObject();

    String amount = selectedPack.getValue().substring(1);
    String rcType = selectedPack.getCategory();

    try {
      jsonObject.put("mdn", CryptoUtil.encode(mdn));
      jsonObject.put("amount", CryptoUtil.encode(amount));
      jsonObject.put("rcType", CryptoUtil.encode(rcType));
      jsonObject.put("payType", CryptoUtil.encode("ERecharge"));
      // A null global number leaves userid out of the payload, and an empty one sends "NA"
      // instead.
      if (AppGlobals.mdn != null) {
        jsonObject.put("userid", CryptoUtil.encode(AppGlobals.mdn.equalsIgnoreCase("") ? "NA" : AppGlobals.mdn));
      }
      jsonObject.put("gstNo", CryptoUtil.encode(gstNumber));
      jsonObject.put("gstEmail", CryptoUtil.encode(email));

    } catch (JSONException e) {
      e.printStackTrace();
    }

    String parameters = CryptoUtil.encode(jsonObject.toString());

    String URL = "https://portal.example/instacare2/service/instacare/paymentreqsdk/ANDROID/";
    final String TASK_ID = "MAKE_PAYMENT";

    // TASK_ID comes back to onResult as taskId. Because it is not "GST_IMPLEMENTED_YN", the reply
    // is handled as a payment response.
    new PostRequestTask(this, getActivity(), TASK_ID, parameters, URL, false).execute();

  }

  private void bindViews(View rootView) {
    packSpinner = (Spinner) rootView.findViewById(R.id.spinnerPackType);
    activateButton = (Button) rootView.findViewById(R.id.btnActivate);
    planTable = (TableLayout) rootView.findViewById(R.id.tblRechPlanDetails);
  }

  /**
   * Joins lines with no separator, so "a\nb" becomes "ab". On an IOException the text read so far
   * is returned.
   */
  private static String readStream(InputStream is) {
    StringBuilder sb = new StringBuilder();
    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
    String line;
    try {
      while ((line = rd.readLine()) != null) {
        sb.append(line);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return sb.toString();
  }

  private void setErrorBackground(View v) {
    v.setBackgroundResource(R.drawable.error_edtbox);
  }

  /**
   * True only when the text parses as a JSON object. A JSON array or plain text returns false.
   */
  private boolean isValidJson(String value) {
    boolean isJsonString = false;
    try {
      JSONObject json = new JSONObject(value);
      isJsonString = true;
    } catch (JSONException e) {
      isJsonString = false;
    }
    return isJsonString;
  }

  /**
   * Puts back a plain white background in place of the error drawable set by setErrorBackground.
   */
  private void clearErrorBackground(View v) {
    v.setBackgroundResource(android.R.color.white);
  }

  /**
   * Listeners are attached before the adapter, so the spinner's first reported selection already
   * loads plan details for the first pack. getArguments must not be null, because tab_id and the
   * pack list are read from it straight away.
   */
  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup contaner, Bundle savedInstanceScreen) {
    View rootView = layoutInflater.inflate(R.layout.fragment_recharge_tabitem2, contaner, false);
    bindViews(rootView);

    packSpinner.setOnItemSelectedListener(this);
    activateButton.setOnClickListener(this);

    args = getArguments();

    // A tab id of "PACKS" is sent as voucher type "PACK", and any other id is sent unchanged.
    tabId = args.getString("tab_id");

    packs = (ArrayList<Record>) args.getSerializable("RECH_ITEM_BEAN");
    prefs = getActivity().getSharedPreferences(
        "InstaPrefs", Context.MODE_PRIVATE);
    packAdapter = new SpinnerOptionAdapter(getActivity(), packs, tabId);
    packSpinner.setAdapter(packAdapter);
    activity = getActivity();
    return rootView;
  }

  /**
   * Only the activate button is registered with this listener, so any click opens the payment
   * dialog.
   */
  @Override
  public void onClick(View v) {
    showPaymentDialog();
  }

  /**
   * Reads the pack from the spinner rather than by position. It then builds a payload of the
   * global number, the pack label, the voucher type and the amount, for example "X 99" becoming
   * "99" after the first character is dropped and the rest trimmed.
   */
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    selectedPack = (Record) packSpinner.getSelectedItem();

    final String encoded;

    String voucherType = tabId.equals("PACKS") ? "PACK" : tabId;

    String key = "mdn";
    String value = AppGlobals.mdn;

    JSONObject jsonObject = new JSONObject();

    try {
      jsonObject.put(key, CryptoUtil.encode(value));
      jsonObject.put("voucherId", CryptoUtil.encode(selectedPack.getLabel()));
      jsonObject.put("voucherType", CryptoUtil.encode(voucherType));
      jsonObject.put("voucherAmt", CryptoUtil.encode(selectedPack.getValue().substring(1).trim()));

    } catch (JSONException e) {
      e.printStackTrace();
    }

    // As in submitPayment, each field is encoded first and then the whole JSON text is encoded
    // again.
    encoded = CryptoUtil.encode(jsonObject.toString());

    // A new task starts on every selection. doInBackground and onPostExecute hand off to
    // fetchInBackground and renderPlanDetails.
    new AsyncTask<Void, String, String>() {
      String result;

      protected String fetchInBackground(Void... arg0) {
        try {
          // The encoded payload is added to the URL path, and the request is a POST with no body,
          // a 5 second connect timeout and a 25 second read timeout.
          URL url = new URL(
              "https://portal.example/instacare2/service/instacare/PrepaidPlanDetailsDynamic/ANDROID/" + encoded);
          HttpURLConnection connection = (HttpURLConnection) url.openConnection();
          connection.setDoOutput(false);
          connection.setConnectTimeout(5000);
          connection.setReadTimeout(25000);
          connection.setRequestProperty("Content-Type", "application/json");
          connection.setRequestMethod("POST");
          InputStream in = new BufferedInputStream(
              connection.getInputStream());
          result = readStream(in);
        } catch (Exception e) {
          // failures leave the result null; the caller clears the table
        }

        return result;
      }

      // The reply is a JSON object whose status_code, status_desc and response fields are each
      // encoded, so each one is decoded before use.
      protected void renderPlanDetails(String result) {
        super.onPostExecute(result);
        String voucherType = tabId.equals("PACKS") ? "PACK" : tabId;
        String decodedResult = "";
        JSONObject jsonObject;
        try {
          JSONObject jObj = new JSONObject(result);
          String statusCode = CryptoUtil.decode(jObj.getString("status_code"));
          String statusDesc = CryptoUtil.decode(jObj.getString("status_desc"));

          decodedResult = CryptoUtil.decode(jObj.getString("response"));
          // On "00", the decoded response is parsed as an object. The entry named by the voucher
          // type is read as a string and parsed again as the object holding the plan fields.
          if (statusCode.equalsIgnoreCase("00")) {
            jsonObject = new JSONObject(decodedResult);
            jsonObject = new JSONObject(jsonObject.getString(voucherType));
            Boolean isJsonValue = false;
            // The old rows are cleared first, so the rows from an earlier pack do not stay under
            // the new one.
            planTable.removeAllViews();
            Iterator<String> iteratorObj = jsonObject.keys();
            // Each key adds a bold header row spanning two columns, then its value, then a
            // one-pixel divider row.
            while (iteratorObj.hasNext()) {
              String keyStr = iteratorObj.next();
              try {
                String valueStr = (jsonObject.getString(keyStr) != null) ? jsonObject.getString(keyStr) : "NA";
                TableRow tblRow = new TableRow(getContext());
                TableRow.LayoutParams rlParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT, 1);
                tblRow.setLayoutParams(rlParams);
                TableRow tblRowValue = new TableRow(getContext());
                tblRowValue.setLayoutParams(rlParams);
                TableRow.LayoutParams trDataParams;

                trDataParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT, 1);

                TextView tvDataText = new TextView(getContext());
                trDataParams.span = 2;
                tvDataText.setPadding(10, 5, 10, 5);
                tvDataText.setTextSize(15);
                tvDataText.setText(keyStr);
                tvDataText.setTextColor(Color.BLACK);
                tvDataText.setTypeface(null, Typeface.BOLD);
                tvDataText.setLayoutParams(trDataParams);
                tblRow.addView(tvDataText);

                planTable.addView(tblRow);

                isJsonValue = false;
                // The brace check runs before the trial parse, so plain text values skip the
                // exception path inside isValidJson.
                if (valueStr.startsWith("{") && valueStr.endsWith("}")) {
                  if (isValidJson(valueStr))
                    isJsonValue = true;
                }

                // A nested object is shown as an inner table with one key and value row per entry.
                // Any other value is shown as a single text row.
                if (isJsonValue) {

                  JSONObject jObj1 = new JSONObject(valueStr);

                  TableLayout tblInLay = new TableLayout(getContext());
                  TableLayout.LayoutParams spParams = new TableLayout.LayoutParams(
                      TableRow.LayoutParams.MATCH_PARENT,
                      TableRow.LayoutParams.WRAP_CONTENT, 1);
                  // Every column stretches, and column 1 may shrink so long values wrap instead of
                  // pushing the table wider.
                  tblInLay.setColumnShrinkable(1, true);
                  tblInLay.setStretchAllColumns(true);
                  tblInLay.setLayoutParams(spParams);
                  tblInLay.setBackgroundResource(R.drawable.rounded_corner_label_bg);
                  Iterator<String> iteratorObj1 = jObj1.keys();
                  while (iteratorObj1.hasNext()) {
                    String keyStr1 = iteratorObj1.next();
                    String valueStr1 = (jObj1.getString(keyStr1) != null) ? jObj1.getString(keyStr1) : "NA";
                    TableRow tblRow1 = new TableRow(getContext());
                    tblRow1.setLayoutParams(
                        new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT, 1));
                    // Both text views share this one LayoutParams object. The margins set last, 5,
                    // 5, 10 and 5, are the ones both views carry at layout.
                    TableRow.LayoutParams rowParams = new TableRow.LayoutParams(0,
                        TableRow.LayoutParams.WRAP_CONTENT, 0.5f);

                    TextView tv1 = new TextView(getContext());
                    tv1.setTextColor(Color.BLACK);
                    rowParams.setMargins(20, 5, 20, 5);
                    tv1.setPadding(20, 0, 0, 0);
                    tv1.setTextSize(15);
                    tv1.setText(keyStr1);
                    tv1.setLayoutParams(rowParams);

                    TextView tv2 = new TextView(getContext());
                    tv2.setTextColor(Color.BLACK);
                    tv2.setPadding(0, 0, 20, 0);
                    rowParams.setMargins(5, 5, 10, 5);
                    tv2.setTextSize(15);
                    tv2.setText(valueStr1);
                    tv2.setLayoutParams(rowParams);
                    tblRow1.addView(tv1);
                    tblRow1.addView(tv2);
                    tblInLay.addView(tblRow1);

                  }
                  planTable.addView(tblInLay);

                } else {
                  TextView tv2 = new TextView(getContext());
                  tv2.setTextColor(getResources().getColor(android.R.color.black));
                  tv2.setTextColor(Color.BLACK);
                  tv2.setBackgroundResource(R.drawable.rounded_corner_label_bg);
                  tv2.setPadding(20, 5, 10, 5);
                  tv2.setTextSize(15);
                  tv2.setText(valueStr);
                  // Reuses the header's two-column span so a plain value fills the full width of
                  // the row.
                  tv2.setLayoutParams(trDataParams);
                  tblRowValue.addView(tv2);
                  planTable.addView(tblRowValue);

                }
                TableRow.LayoutParams trViewSeperator = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT, 1, 1);
                trViewSeperator.setMargins(0, 5, 0, 10);
                trViewSeperator.span = 2;
                View viewDivder = new View(getContext());
                viewDivder.setLayoutParams(trViewSeperator);

                TableRow tblRoww = new TableRow(getContext());
                tblRoww.setLayoutParams(rlParams);
                tblRoww.addView(viewDivder);
                planTable.addView(tblRoww);
              } catch (JSONException joe) {
                planTable.removeAllViews();

              }
            }
          } else {
            // A non-"00" status shows the decoded response as a toast and leaves the table empty.
            Toast.makeText(getActivity(), decodedResult, Toast.LENGTH_LONG).show();
            planTable.removeAllViews();
          }

        } catch (Exception e) {
          e.printStackTrace();

          // Any other failure, including a null result, leaves the table empty.
          planTable.removeAllViews();
        }
      }

      @Override
      protected String doInBackground(Void... params) {
        return fetchInBackground(params);

      }

      @Override
      protected void onPostExecute(String result) {
        renderPlanDetails(result);
      }

      @Override
      protected void onPreExecute() {
        super.onPreExecute();

      }

    }.execute();

  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }

  /**
   * Handles two kinds of reply. A "GST_IMPLEMENTED_YN" task sets the global GST flag and then
   * opens the payment dialog. Any other task id is treated as a payment response. In both cases
   * response is decoded before it is used.
   */
  @Override
  public void onResult(int requestCode, String taskId, String result) {
    Log.i("PaymentUtil", "onAsyncTaskListener" + requestCode + ":" + taskId + "HELLO");

    if (result != null) {
      JSONObject jsonObj = null;
      try {

        jsonObj = new JSONObject(result);
        final String statusCode = CryptoUtil.decode(jsonObj.getString("status_code"));
        String statusDesc = CryptoUtil.decode(jsonObj.getString("response"));

        // On "00", the response is a JSON array whose first object's resValue becomes the flag. A
        // parse failure or another status sets "N", and the dialog opens either way.
        if (taskId.equalsIgnoreCase("GST_IMPLEMENTED_YN")) {
          if (statusCode.equalsIgnoreCase("00")) {
            try {
              JSONArray jsonArray = new JSONArray(statusDesc);
              JSONObject resultObject = jsonArray.getJSONObject(0);
              if (resultObject.has("resValue")) {
                AppGlobals.gstEnabled = (String) resultObject.get("resValue");
              }
            } catch (Exception e) {
              AppGlobals.gstEnabled = "N";
            }
          } else {
            AppGlobals.gstEnabled = "N";
          }
          showPaymentDialog();
        } else if (statusCode.equalsIgnoreCase("00")) {

          String statusDesc1 = "NA";
          // When the decoded response is an object, its msg and token_msg fields are used.
          // Otherwise the whole response stands as the message and the token stays "NA".
          if (statusDesc.trim().startsWith("{") && statusDesc.trim().endsWith("}")) {
            JSONObject jsonObject = new JSONObject(CryptoUtil.decode(jsonObj.getString("response")));
            statusDesc = jsonObject.getString("msg");
            statusDesc1 = jsonObject.getString("token_msg");
          }
          // The message is read as "text;flag", for example "abc;0". Flag "0" dismisses the dialog
          // and opens the payment SDK with "abc", while any other flag shows the text as a toast.
          // A message without ";" does nothing.
          if (statusDesc.contains(";")) {
            String[] statusDescArray = statusDesc.split(";");
            if (statusDescArray[1].equalsIgnoreCase("0")) {
              //open SDK
              paymentDialog.dismiss();
              Intent intent = new Intent(getActivity(), PaymentOptions.class);
              intent.putExtra("msg", statusDescArray[0]);
              // The token is added only when the stored login flag is true.
              if (prefs.getBoolean("LOGIN_FLAG", false)) {
                intent.putExtra("token", statusDesc1);
              }
              intent.putExtra("user-mobile", mdn);
              intent.putExtra("callback", new PaymentCallback());
              startActivity(intent);
            } else {
              Toast.makeText(activity, statusDescArray[0], Toast.LENGTH_LONG).show();
            }
          }

        } else {
          Toast.makeText(getActivity(), statusDesc, Toast.LENGTH_LONG).show();
        }
      } catch (Exception ex) {
        ex.printStackTrace();
        Toast.makeText(getActivity(), "Unable to process your request. Please try after sometime.",
            Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(getActivity(), "Unable to process your request. Please try after sometime.", Toast.LENGTH_LONG).show();

    }

  }

}
