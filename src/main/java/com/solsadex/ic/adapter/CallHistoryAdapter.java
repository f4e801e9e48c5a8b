/*
 * Builds rows of a usage list from MyUsage records. Each row shows destination, date, time and
 * duration, plus an icon chosen by activity type. It also holds a table of per-bucket balance and
 * charge rows parsed from two JSON strings on the record. getView inflates my_usage_item only when
 * no recycled view is given, then sets every field again. It empties the bucket table before
 * refilling it, so rows from a recycled view do not pile up.
 */
package com.solsadex.ic.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solsadex.ic.model.MyUsage;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list passed to the constructor is kept as items, and getCount and getItemAt read it
 * directly, so items added to or removed from that list show up the next time the list redraws.
 */
public class CallHistoryAdapter extends ArrayAdapter implements PostRequestTask.ResultCallback {
    Activity activity;

    ArrayList<MyUsage> items;
    private LayoutInflater inflater;
    private Fragment fragment;

    private String emailRegex = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    private boolean loading = false;

    public CallHistoryAdapter(Fragment fragment,
                              Context context,
                              int textViewResourceId,
                              ArrayList<MyUsage> objects) {
        super(context, textViewResourceId, objects);
        this.fragment = fragment;
        this.items = objects;
        // The context is cast to Activity, so constructing the adapter with any other kind of
        // Context throws ClassCastException.
        this.activity = (Activity) context;

    }

    public MyUsage getItemAt(int position) {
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
        // Ids are the positions themselves, so an id follows the slot rather than the record when
        // the list changes.
        return pos;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate
        // the view

        if (inflater == null) {
            // The inflater is looked up on the first getView call and reused for every later row.
            inflater = (LayoutInflater) this.activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        if (v == null) {
            // Inflated only when the list offers no recycled view; a recycled view keeps its old
            // contents, which is why every field below is set again.
            v = inflater.inflate(R.layout.my_usage_item, null);
        }

        // A fresh holder is made on each call and never attached to the view, so every call
        // repeats all the findViewById lookups.
        final CallHistoryViewHolder holder = new CallHistoryViewHolder();
        holder.mdnText = (TextView) v.findViewById(R.id.txtCallHistMDN);
        holder.durationText = (TextView) v.findViewById(R.id.txtCallHistDurn);
        holder.dateText = (TextView) v.findViewById(R.id.txtCallHistDate);
        holder.timeText = (TextView) v.findViewById(R.id.txtCallHistTime);
        holder.durationLayout = (LinearLayout)v.findViewById(R.id.linCallDuration);
        holder.activityTypeIcon = (ImageView)v.findViewById(R.id.activityType);
        holder.durationIcon = (ImageView)v.findViewById(R.id.durationIcon);
        holder.bucketsTable = (TableLayout)v.findViewById(R.id.tblPrepaidBuckets);
        holder.mdnText.setText(items.get(position).getUsgDestination());
        holder.dateText.setText(items.get(position).getUsgDate());
        // The time is trimmed, then suffixed, e.g. " 14:05 " shows as "14:05 Hrs.".
        holder.timeText.setText(items.get(position).getUsgTime().trim() + " Hrs.");
        // Any activity type containing "sms" in any case, e.g. "SMS_OUT", shows the duration as
        // given with no unit and hides the duration icon; every other type is treated as a call
        // with " Secs." appended and the icon shown.
        if(items.get(position).getUsgActivityType().toLowerCase().contains("sms")){
            holder.durationText.setText(items.get(position).getUsgDuration().trim());
            holder.durationIcon.setVisibility(View.GONE);
            // From Lollipop on, getDrawable takes a theme, so the themed overload is used there
            // and the older one-argument form below.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                holder.activityTypeIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.sms_blue3, getContext().getApplicationContext().getTheme()));
            }else{
                holder.activityTypeIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.sms_blue3));
            }
        }else{
            holder.durationText.setText(items.get(position).getUsgDuration().trim() + " Secs.");
            holder.durationIcon.setVisibility(View.VISIBLE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                holder.activityTypeIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.calls_blue, getContext().getApplicationContext().getTheme()));
            }else{
                holder.activityTypeIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.calls_blue));
            }
        }
        // Cleared first because a recycled view still holds the previous record's bucket rows.
        holder.bucketsTable.removeAllViews();
        try{
            // Both JSON strings must parse; if either fails, the table stays empty while the row
            // still shows its other fields.
            JSONObject objBalances = new JSONObject(items.get(position).getUsgBalancesString());
            JSONObject objCharges = new JSONObject(items.get(position).getUsgChargesString());
            // Rows follow the keys of the balances object, so a key present only in the charges
            // never appears.
            Iterator<String> it = objBalances.keys();
            while(it.hasNext()){
                String key = it.next();
                try{
                    String itemBalance, itemCharge;
                    if(objBalances.getString(key) != null){
                        itemBalance = objBalances.getString(key);
                    }else{
                        itemBalance = "NA";
                    }
                    if(objCharges.getString(key) != null){
                        itemCharge = objCharges.getString(key);
                    }else{
                        itemCharge = "NA";
                    }
                    // Each key adds two table rows: a header row with the key in italics spanning
                    // two columns, then a row with the balance on the left and the charge
                    // right-aligned.
                    TableRow rowHeader = new TableRow(getContext());
                    TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                    rowHeader.setLayoutParams(rowParams);
                    TableRow row2 = new TableRow(getContext());
                    row2.setLayoutParams(rowParams);
                    TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                    TextView captionText = new TextView(getContext());
                    params.span=2;
                    captionText.setPadding(0,14,0,0);
                    captionText.setText(key);
                    captionText.setTypeface(null, Typeface.ITALIC);
                    captionText.setLayoutParams(params);
                    rowHeader.addView(captionText);
                    holder.bucketsTable.addView(rowHeader);
                    TextView balanceText = new TextView(getContext());
                    // "NA" in any case is shown as plain text; any other value is wrapped in black
                    // font markup, with a rupee sign put in front unless the value already
                    // contains one, e.g. "50" becomes "Balance: ₹ 50".
                    if(itemBalance.equalsIgnoreCase("NA")){
                        balanceText.setText("Balance: " + itemBalance);
                    }else{
                        balanceText.setText(itemBalance.contains("\u20B9") ? Html.fromHtml("Balance: <font color=#000000>" + itemBalance + "</font>") : Html.fromHtml("Balance: <font color=#000000>\u20B9 " + itemBalance + "</font>"));
                    }
                    balanceText.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
                    row2.addView(balanceText);
                    TextView chargeText = new TextView(getContext());
                    chargeText.setGravity(Gravity.RIGHT);
                    // Charges follow the same rule as balances: "NA" stays plain, and anything
                    // else is black with a rupee sign added when absent.
                    if(itemCharge.equalsIgnoreCase("NA")){
                        chargeText.setText("Charge: " + itemCharge);
                    }else{
                        chargeText.setText(itemCharge.contains("\u20B9") ? Html.fromHtml("Charge: <font color=#000000>" + itemCharge + "</font>") : Html.fromHtml("Charge: <font color=#000000>\u20B9 " + itemCharge + "</font>"));
                    }
                    chargeText.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
                    row2.addView(chargeText);
                    holder.bucketsTable.addView(row2);


                }catch (Exception ex){
                    // a key missing from the charges skips its rows
                }
            }
        }catch(JSONException ex){
            // A parse failure is only printed, and the user sees no message.
            ex.printStackTrace();
        }

        return v;
    }

    /**
     * Holds the child views of one row for the length of a single getView call.
     */
    class CallHistoryViewHolder {

        TextView mdnText, durationText, dateText, timeText;
        LinearLayout durationLayout;
        ImageView activityTypeIcon, durationIcon;
        TableLayout bucketsTable;
    }

    /**
     * Required by PostRequestTask.ResultCallback; its body is empty here.
     */
    @Override
    public void onResult(int state, String action, String response) {
    }


}
