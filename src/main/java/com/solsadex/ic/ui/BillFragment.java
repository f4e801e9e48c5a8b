/*
 * Shows the bill screen for the selected account: the amount due from AppGlobals.items, a table of
 * past bills, a chart of their amounts, a PDF download per bill and a payment dialog. onCreateView
 * binds views, shows the amount due and sends VIEW_BILL; onResult routes each reply by API name,
 * building table and chart for VIEW_BILL and opening PaymentOptions for MAKE_PAYMENT. Request JSON
 * is encrypted per field and again as a whole. Downloads need storage permission, then run in
 * DownloadBillTask, which writes the PDF to the external Download folder and reports through
 * notification id 11.
 */
package com.solsadex.ic.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.billdesk.sdk.PaymentOptions;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.util.PaymentCallback;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.util.chart.ChartRenderer;
import com.solsadex.ic.ym.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillFragment extends Fragment implements View.OnClickListener, PostRequestTask.ResultCallback {

    private PostRequestTask billTask;
    private TextView amountDueText;
    RelativeLayout errorLayout;
    CustomTextView errorText;
    ImageView reloadImage;
    private String mdn;
    private FragmentActivity activity;
    private Button payButton;
    private LinearLayout chartLayout;
    /**
     * Set by a download icon tap and kept so onRequestPermissionsResult can resume that same
     * download after access is granted.
     */
    private String billAccountNumber;
    private String billDate;
    /**
     * Set by the background download to its target file and reset to null on any exception there;
     * showDownloadResult reads it to pick the success or failure notification.
     */
    File pdfFile;

    private Button barChartButton;
    private Button lineChartButton;
    private Button pieChartButton;
    private TableLayout billTable;
    private RelativeLayout amountHeader;
    private ScrollView billScrollView;

    private Button submitButton;
    private Button cancelButton;
    private EditText amountInput;

    private LayoutInflater inflater;
    private ViewGroup container;


    private ChartRenderer chartRenderer;
    // 0 = bar chart, 1 = line chart, 2 = pie chart
    private int chartType;
    /**
     * Holds two lists in order, month labels then rounded amounts, in the shape
     * ChartRenderer.render receives.
     */
    private List<ArrayList> chartData;

    private ArrayList<Double> amountValues;
    private ArrayList<String> monthLabels;

    /**
     * Obtained in showAmountDue, so it exists only after onCreateView has run; both download
     * notification methods post through it.
     */
    NotificationManager notificationManager;
    Notification notification;

    private View rootView;

    private Dialog paymentDialog;
    private View paymentDialogView;

    /**
     * Built in showDownloadNotification before the download starts and reused by
     * showDownloadResult to update that same notification.
     */
    @SuppressLint("NewApi") Notification.Builder notificationBuilder;

    /**
     * The lists belong to the fragment instance rather than to its view, so every showBillTable
     * call appends to the same three lists.
     */
    public BillFragment() {
        chartData = new ArrayList<>();
        monthLabels = new ArrayList<>();
        amountValues = new ArrayList<>();
    }

    /**
     * Copies the current AppGlobals.mdn into the mdn field, which the payment dialog and later
     * requests reuse, then sends VIEW_BILL; the reply reaches onResult, and a JSONException is
     * only printed.
     */
    private void fetchBill() {
        mdn = AppGlobals.mdn;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mdn", CryptoUtil.encrypt(mdn));
            String request = CryptoUtil.encrypt(jsonObject.toString());
            billTask = new PostRequestTask(this, activity, "VIEW_BILL", request, "http://selfcare.example/instacare2/service/instacare/viewbill/android/", true);
            billTask.execute();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setClickListeners(){
        payButton.setOnClickListener(this);
        barChartButton.setOnClickListener(this);
        lineChartButton.setOnClickListener(this);
        pieChartButton.setOnClickListener(this);
        reloadImage.setOnClickListener(this);

    }

    /**
     * The amount due comes from the item at AppGlobals.selectedIndex, so that index must be valid
     * before the view is created.
     */
    private void showAmountDue(){
        amountDueText.setText(AppGlobals.items.get(AppGlobals.selectedIndex).getAmtDue());
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void showPaymentDialog(){
        // The due string is read after dropping its first character, for example "$ 450.50" gives
        // 450.5; text that still does not parse throws NumberFormatException.
        double amt = Double.parseDouble(AppGlobals.items.get(AppGlobals.selectedIndex).getAmtDue().substring(1).trim());
        // Zero or negative dues prefill the input with 0.0.
        if(amt <= 0) amt = 0;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        paymentDialogView = inflater.inflate(R.layout.alert_dialog_payment, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setView(paymentDialogView).setCancelable(true);
        paymentDialog = builder.create();
        submitButton = (Button) paymentDialogView.findViewById(R.id.btnSubmit);
        cancelButton = (Button) paymentDialogView.findViewById(R.id.btnCancel);
        amountInput = (EditText) paymentDialogView.findViewById(R.id.edtAmtPay);
        // Concatenating a double gives its Double text, so 450.5 shows as "450.5" and 0 as "0.0".
        amountInput.setText(""+amt);
        TextView mdnView = (TextView) paymentDialogView.findViewById(R.id.txtMDN);
        mdnView.setText(mdn);
        // Both dialog buttons route to this fragment's onClick and are told apart by id.
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        paymentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        paymentDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        paymentDialog.show();

    }

    /**
     * Posts an ongoing notification with indeterminate progress under id 11; showDownloadResult
     * later posts under the same id, replacing it. setAutoCancel is called twice and the later
     * true value is the one kept.
     */
    private void showDownloadNotification(){
        notificationBuilder = new Notification.Builder(activity);
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setTicker("Downloading Bill...");
        notificationBuilder.setContentTitle("InstaCare");
        notificationBuilder.setContentText("Downloading...");
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setProgress(0, 0, true);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.getNotification();
        notification = notificationBuilder.getNotification();
        notificationManager.notify(11, notification);
    }


    private void bindViews(View rootView){
        amountDueText = (TextView)rootView.findViewById(R.id.txtAmtDue);
        barChartButton = (Button)rootView.findViewById(R.id.btnBarChart);
        lineChartButton = (Button)rootView.findViewById(R.id.btnLineChart);
        pieChartButton = (Button)rootView.findViewById(R.id.btnPieChart);
        payButton = (Button) rootView.findViewById(R.id.btnPay);
        billTable = (TableLayout) rootView.findViewById(R.id.tblBillTable);
        chartLayout = (LinearLayout)rootView.findViewById(R.id.lnrLayoutBillChart);
        amountHeader = (RelativeLayout) rootView.findViewById(R.id.relAmtHeader);
        billScrollView = (ScrollView) rootView.findViewById(R.id.scrollViewViewBill);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.errorLayout);
        errorText = (CustomTextView) rootView.findViewById(R.id.txtError);
        reloadImage  = (ImageView) rootView.findViewById(R.id.imgReload);
    }

    /**
     * The request uses this.mdn together with the given account number and date, is encrypted like
     * the other requests, and travels as the pdf query parameter of a GET URL handed to
     * DownloadBillTask.
     */
    private void downloadBill(String mdn, String billNo, String billDate){

        activity = getActivity();

        Toast.makeText(activity, "Please wait while we generate your bill.", Toast.LENGTH_LONG).show();

        try {
            JSONObject mainObject = new JSONObject();
            mainObject.put("mdn", CryptoUtil.encrypt(this.mdn));
            mainObject.put("accountNumber", CryptoUtil.encrypt(billNo));
            mainObject.put("billDate", CryptoUtil.encrypt(billDate));

            String requestString = CryptoUtil.encrypt(mainObject.toString());
            String url = "http://selfcare.example/instacare2/IndexServlet?pdf=" + requestString + "&identity=android";

            new DownloadBillTask().execute(new String[]{url});
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Expects a JSON array of bills; each bill adds one table row and one chart point, and a
     * non-empty array ends by rendering the chart with the current chartType. An empty array hides
     * the table and shows "Bill Not Generated". A missing key throws JSONException back to
     * onResult.
     */
    private void showBillTable(String billDetails) throws JSONException {

        JSONArray billArray = new JSONArray(billDetails);

        if(billArray.length() > 0) {

            for (int i = 0; i < billArray.length(); i++) {
                JSONObject billObject = billArray.getJSONObject(i);
                String billNumber = billObject.getString("bill_no_for_server1");
                String billAmount = billObject.getString("bill_amt");
                String billDate = billObject.getString("bill_date");
                String billDueDate = billObject.getString("due_date");

                String yearMonthDate[];
                // bill_date is split on '-' as day, month, year; fewer than three parts makes the
                // later index 2 throw ArrayIndexOutOfBoundsException.
                yearMonthDate = billDate.split("-");

                TableRow tableRow = new TableRow(activity);

                TextView sno = new TextView(activity);
                sno.setTextSize(12);
                sno.setPadding(5, 0, 5, 0);

                // Serial numbers are 1-based, so the first bill shows 1.
                int serial = i+1;
                sno.setText(""+serial);
                sno.setTextColor(Color.parseColor("#333333"));
                tableRow.addView(sno);

                TextView billDateView = new TextView(activity);
                billDateView.setTextSize(12);
                billDateView.setPadding(5, 0, 5, 0);
                billDateView.setText(billDate);
                billDateView.setTextColor(Color.parseColor("#333333"));
                tableRow.addView(billDateView);

                TextView billAmtView = new TextView(activity);
                billAmtView.setTextSize(12);
                billAmtView.setPadding(5, 0, 5, 0);
                billAmtView.setText(billAmount);
                billAmtView.setTextColor(Color.parseColor("#333333"));
                tableRow.addView(billAmtView);

                TextView duedateView = new TextView(activity);
                duedateView.setTextSize(12);
                duedateView.setPadding(5, 0, 5, 0);
                duedateView.setText(billDueDate);
                duedateView.setTextColor(Color.parseColor("#333333"));
                tableRow.addView(duedateView);

                String year = yearMonthDate[2];
                String month = yearMonthDate[1];
                String date = yearMonthDate[0];

                // the download request takes the date parts in reverse order, separated by '/'
                String downloadBillDate = year+"/"+month+"/"+date;
                ImageButton downloadBillImage = new ImageButton(activity);
                downloadBillImage.setBackgroundResource(R.drawable.bill_download);
                downloadBillImage.setContentDescription("Download");
                downloadBillImage.setPadding(10, 0, 0, 0);
                // The tag joins account number and converted date with ';' so the listener can
                // split them back; this relies on neither part containing ';'.
                downloadBillImage.setTag(billNumber + ";" + downloadBillDate);
                downloadBillImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            billAccountNumber = v.getTag().toString().split(";")[0];
                            BillFragment.this.billDate = v.getTag().toString().split(";")[1];
                            // Without permission, checkStoragePermission only asks for it and this
                            // tap stops here; onRequestPermissionsResult resumes from the stored
                            // fields.
                            if (checkStoragePermission()) {
                                downloadBill(mdn, billAccountNumber, BillFragment.this.billDate);
                            }
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                });
                tableRow.addView(downloadBillImage);

                tableRow.setPadding(0, 10, 0, 10);

                billTable.addView(tableRow);

                // Amounts drop their first character and are rounded to whole units for the chart,
                // for example "$ 1249.60" becomes 1250.
                long amt = Math.round(Double.parseDouble(billAmount.substring(1).trim()));
                amountValues.add((double)amt);
                String monthArray[] = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
                String monthNum = yearMonthDate[1];
                // The month part is 1-based, so "03" maps to index 2, "MAR"; a value outside 01 to
                // 12 throws.
                int monthNumber = Integer.parseInt(monthNum) - 1;
                monthLabels.add(monthArray[monthNumber]);
            }

            // Labels are added before values, the order render reads them in.
            chartData.add(monthLabels);
            chartData.add(amountValues);
            chartRenderer = new ChartRenderer();
            chartRenderer.render(chartData, chartType, activity, chartLayout, "Last 6 months bills", "Month", "Bill Amount");
        }
        else{
            amountHeader.setVisibility(View.GONE);
            billScrollView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText("Bill Not Generated");
        }
    }

    /**
     * Sends MAKE_PAYMENT with the typed amount text, an empty rcType and payType "BillPayment";
     * userid is AppGlobals.mdn, or "NA" when it is empty, and is left out when it is null. The
     * reply reaches the non-VIEW_BILL branch of onResult.
     */
    private void makePayment(String amount){

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mdn", CryptoUtil.encrypt(mdn));
            jsonObject.put("amount", CryptoUtil.encrypt(amount));
            jsonObject.put("rcType", CryptoUtil.encrypt(""));
            jsonObject.put("payType", CryptoUtil.encrypt("BillPayment"));
            if(AppGlobals.mdn != null) jsonObject.put("userid", CryptoUtil.encrypt(AppGlobals.mdn.equalsIgnoreCase("") ? "NA" : AppGlobals.mdn));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String request = CryptoUtil.encrypt(jsonObject.toString());
        billTask = new PostRequestTask(this,activity,"MAKE_PAYMENT",request,"https://selfcare.example/instacare2/service/instacare/paymentreqsdk/ANDROID/", true);
        billTask.execute();

    }

    /**
     * On API 23 and later, a missing write permission starts a request for write and read with
     * request code 1 and returns false; on older versions it always returns true.
     */
    public boolean checkStoragePermission(){
        boolean allowed = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED){
                allowed = false;
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        }
        return allowed;
    }

    /**
     * Runs download on a worker thread with the URL as its only parameter; onPreExecute posts the
     * progress notification, and because download always returns null, onPostExecute judges the
     * outcome by pdfFile alone.
     */
    class DownloadBillTask extends AsyncTask {

        protected String download(String... url) {

            try {
                URL u = new URL(url[0]);
                URLConnection conn = u.openConnection();
                conn.connect();
                int length = conn.getContentLength();
                InputStream in = conn.getInputStream();
                // The timestamp in the name gives each download its own file, to the second.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String root = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Download";
                File myDir = new File(root);
                if (!myDir.exists()) myDir.mkdirs();
                String fileName = "Carrier_Bill_" + timeStamp + ".pdf";
                File file = new File(myDir, fileName);
                pdfFile = file;
                OutputStream output = new FileOutputStream(file);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = in.read(data)) != -1) {
                    total += count;

                    // Progress is the percentage of the reported content length, for example 512
                    // of 2048 bytes gives 25; onDownloadProgress does nothing with it.
                    publishProgress(new String[]{"" + (int) ((total * 100) / length)});

                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                in.close();

            } catch (Exception e) {
                e.printStackTrace();
                pdfFile = null; // nothing was downloaded
            }
            return null;
        }

        protected void onDownloadProgress(String... progress) {

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return download((String[]) params);
        }

        @SuppressLint("NewApi")
        protected void showDownloadResult(String pdfLink) {
            // A null pdfFile means the download threw, and the same notification becomes a
            // non-ongoing failure message.
            if (pdfFile == null) {
                notificationBuilder.setOngoing(false).setContentTitle("Download failed.");
                notificationBuilder.setContentText("Please try after sometime.").setProgress(0, 0, false);
                notificationManager.notify(11, notificationBuilder.build());
                return;
            }
            String fileLocation = pdfFile.getPath();
            System.out.println("PATH: " + fileLocation);
            // Tapping the finished notification opens the saved file as application/pdf through a
            // file Uri.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(pdfFile),"application/pdf");
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setOngoing(false);
            notificationBuilder.setContentTitle("Done.");
            notificationBuilder.setContentText("Download complete").setProgress(0, 0, false);
            notificationManager.notify(11, notificationBuilder.build());
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Object o) {
            showDownloadResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDownloadNotification();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            onDownloadProgress((String[]) values);
        }
    }

    /**
     * The order matters: views are bound before listeners and text are set, showAmountDue obtains
     * the NotificationManager the download later uses, and fetchBill runs after activity is set
     * for its task.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_bills, container, false);
        this.inflater = inflater;
        this.container = container;
        activity = getActivity();
        bindViews(rootView);
        setClickListeners();
        showAmountDue();
        fetchBill();
        return rootView;
    }

    /**
     * Handles replies to both VIEW_BILL and MAKE_PAYMENT, told apart only by apiName. A "00"
     * status means success; any other code shows the decrypted response in the error view. A
     * JSONException is only printed and leaves the view as it was.
     */
    @Override
    public void onResult(int requestCode, String apiName, String result) {

        if (result != null) {
            try {
                JSONObject responseObject = new JSONObject(result);
                String statusCode = CryptoUtil.decrypt(responseObject.getString("status_code"));
                String statusDesc = CryptoUtil.decrypt(responseObject.getString("status_desc"));
                String message = CryptoUtil.decrypt(responseObject.getString("response"));
                if (statusCode.equalsIgnoreCase("00")) {
                    errorLayout.setVisibility(View.GONE);
                    if (apiName.equalsIgnoreCase("VIEW_BILL")) {
                        amountHeader.setVisibility(View.VISIBLE);
                        billScrollView.setVisibility(View.VISIBLE);
                        showBillTable(message);
                    } else {
                        // The payment reply's response decrypts to an object holding msg and
                        // token_msg.
                        JSONObject response = new JSONObject(CryptoUtil.decrypt(responseObject.getString("response")));
                        String msg = response.getString("msg");
                        String token = response.getString("token_msg");
                        // msg is read as text;flag: a flag of "0" opens PaymentOptions with the
                        // text, token and number, any other flag only toasts the text, and a msg
                        // without ';' does nothing.
                        if (msg.contains(";")) {
                            String msgArr[] = msg.split(";");
                            if (msgArr[1].equalsIgnoreCase("0")) {
                                Intent intent = new Intent(getActivity(), PaymentOptions.class);
                                intent.putExtra("msg", msgArr[0]);
                                intent.putExtra("token", token);
                                intent.putExtra("user-mobile", AppGlobals.mdn);
                                intent.putExtra("callback", new PaymentCallback());
                                startActivity(intent);
                            } else {
                                Toast.makeText(activity, msgArr[0], Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else {
                    amountHeader.setVisibility(View.GONE);
                    billScrollView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(message);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else{
            amountHeader.setVisibility(View.GONE);
            billScrollView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText("Error connecting. Please try after sometime.");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both requested permissions, write then read, must be granted before the stored download
        // resumes; a denial leaves the earlier tap without effect.
        if(grantResults.length > 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED){
            downloadBill(mdn, billAccountNumber, billDate);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPay:
                showPaymentDialog();
                break;
            case R.id.btnSubmit:
                String amt = amountInput.getText().toString();
                // An empty field or a lone "." is rejected before Double.parseDouble sees it.
                if (!TextUtils.isEmpty(amt) && !amt.equals(".")) {
                    if (Double.parseDouble(amt) <= 0) {
                        amountInput.setError("Amount should be greater than zero");
                    } else {
                        // The dialog closes before the payment request is sent.
                        paymentDialog.dismiss();
                        makePayment(amt);
                    }
                } else {
                    amountInput.setError("Please enter amount");
                }

                break;
            case R.id.btnCancel:
                paymentDialog.dismiss();
                break;
            case R.id.btnBarChart:
                // Chart buttons redraw the existing chartData with type 0, 1 or 2; chartRenderer
                // exists only after showBillTable has rendered a non-empty list.
                chartType = 0;
                chartRenderer.render(chartData, chartType, activity, chartLayout, "Last 6 months bills", "Month", "Bill Amount");
                break;
            case R.id.btnLineChart:
                chartType = 1;
                chartRenderer.render(chartData, chartType, activity, chartLayout, "Last 6 months bills", "Month", "Bill Amount");
                break;
            case R.id.btnPieChart:
                chartType = 2;
                chartRenderer.render(chartData, chartType, activity, chartLayout, "Last 6 months bills", "Month", "Bill Amount");
                break;
            case R.id.imgReload:
                // Reload repeats the VIEW_BILL request, so its reply goes through onResult again.
                fetchBill();
                break;
        }

    }
}
