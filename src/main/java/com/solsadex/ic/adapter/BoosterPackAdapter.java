/*
 * Lists MenuSection booster packs as rows, each showing the title, the icon name as a rupee
 * amount, and the action label. Tapping any of those three views opens a dialog with a table: pack
 * name, MRP, then one row for each pair from the pack's items and extras. OK closes the dialog and
 * posts the encrypted mdn, pack name and amount through PostRequestTask, with the fragment passed
 * along. The dialog field is shared between showBoosterDialog and its button listeners. onResult
 * does nothing here.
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.solsadex.ic.model.MenuSection;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BoosterPackAdapter extends ArrayAdapter implements PostRequestTask.ResultCallback {

    /**
     * Cast from the constructor's context, so that context must be an Activity or construction
     * throws ClassCastException.
     */
    Activity activity;
    private LayoutInflater inflater;
    ArrayList<MenuSection> packs;
    /**
     * Holds the most recently created dialog; the button listeners read this field when they are
     * clicked.
     */
    private AlertDialog dialog;
    private Fragment fragment;
    /**
     * Used as the row button text and inside the dialog title, for example "You are going to
     * Activate Data Booster pack for ...".
     */
    String action;

    public BoosterPackAdapter(Fragment fragment, Context context,
                              int textViewResourceId, ArrayList<MenuSection> packs,
                              String action) {
        super(context, textViewResourceId, packs);
        this.fragment = fragment;
        this.packs = packs;
        this.activity = (Activity) context;
        this.action = action;
    }

    /**
     * Each field goes through CryptoUtil.encrypt on its own, and then the whole JSON string is
     * encrypted again. If a put throws JSONException, the trace is printed and whatever was
     * already put is still sent.
     */
    private void activateBoosterPack(String mdn, String packName, String amount) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mdn", CryptoUtil.encrypt(mdn));
            jsonObject.put("packName", CryptoUtil.encrypt(packName));
            jsonObject.put("amount", CryptoUtil.encrypt(amount));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String payLoad = jsonObject.toString();

        payLoad = CryptoUtil.encrypt(payLoad);

        // The request tag "ACTIVATE_BOOSTER_PACK" labels this call for PostRequestTask; execute
        // starts it off the caller's flow.
        new PostRequestTask(fragment,
                activity, "ACTIVATE_BOOSTER_PACK",
                payLoad,
                "https://portal.example/app2/service/loginprocess/boosterPackActivation/android/",
                false).execute();
    }

    private void showBoosterDialog(String packName,String amount, String key, List<String> values, List<String> results) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater li = activity.getLayoutInflater();

        // Inflated with no parent because AlertDialog.Builder.setView attaches it.
        View promptsView = li.inflate(R.layout.alert_dialog_booster_packs, null);

        alertDialogBuilder.setView(promptsView);

        TextView txtMdn = (TextView) promptsView.findViewById(R.id.txtMDN);

        txtMdn.setText("Data Booster Pack");

        TextView textTitle = (TextView) promptsView
                .findViewById(R.id.txtAlertTitle);

        // TextUtils.concat keeps the spans from colorize, so only the global mdn is bold and black
        // while the rest of the title stays plain.
        textTitle.setText(TextUtils.concat("You are going to " + action +
                " Data Booster pack for ", colorize(AppGlobals.mdn, Color.BLACK)));

        TableLayout tableLayout = (TableLayout) promptsView
                .findViewById(R.id.booster_packs_table_layout);
        TableRow tableRow = new TableRow(activity);

        // Each row has a label cell and a value cell, both with weight 5, so they split the row's
        // extra width evenly.
        tableRow.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(activity);
        textView.setText("Pack Name");
        // Trailing spaces push the label away from its value.
        textView.append("           ");
        textView.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,5f));

        TextView dotView = new TextView(activity);
        dotView.setText(": "+packName);
        dotView.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,5f));

        tableRow.addView(textView);
        tableRow.addView(dotView);

        tableRow.setPadding(10, 0, 0, 0);

        // A weight of 10 in the table's params lets the rows share the table's extra height.
        TableLayout.LayoutParams tableRowParams=new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 10);


        tableLayout.addView(tableRow, tableRowParams);



        TableRow tableRow2 = new TableRow(activity);

        tableRow2.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        TextView textView2 = new TextView(activity);
        textView2.setText("MRP");
        textView2.append("           ");
        textView2.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,5f));

        TextView dotView2 = new TextView(activity);
        // For example, an amount of "49" shows as ": ₹ 49".
        dotView2.setText(": \u20b9 "+amount);
        dotView2.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,5f));

        tableRow2.addView(textView2);
        tableRow2.addView(dotView2);

        tableRow2.setPadding(10, 0, 0, 0);

        TableLayout.LayoutParams tableRowParams2=new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 10);


        tableLayout.addView(tableRow2, tableRowParams2);

        // values[i] is paired with results[i], so results needs at least as many entries as values
        // or get(i) throws. An empty values list leaves only the name and MRP rows.
        for(int i = 0;i < values.size();i++){

            TableRow tableRow3 = new TableRow(activity);

            tableRow3.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));

            TextView textView3 = new TextView(activity);
            textView3.setText(values.get(i));
            textView3.append("           ");
            textView3.setLayoutParams(new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT,5f));

            TextView dotView3 = new TextView(activity);
            dotView3.setText(": "+results.get(i));
            dotView3.setLayoutParams(new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT,5f));

            tableRow3.addView(textView3);
            tableRow3.addView(dotView3);

            tableRow3.setPadding(10, 0, 0, 0);

            TableLayout.LayoutParams tableRowParams3=new TableLayout.LayoutParams
                    (TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 10);


            tableLayout.addView(tableRow3, tableRowParams3);

        }

        Button btnCancel = (Button) promptsView.findViewById(R.id.btnCancel);

        btnCancel.setText("CANCEL");

        Button btnOk = (Button) promptsView.findViewById(R.id.btnYes);

        // Sets the OK button visible no matter what state the layout gives it.
        btnOk.setVisibility(View.VISIBLE);

        btnOk.setText("OK");

        // The dialog is created before the listeners are attached so that they dismiss or cancel
        // this instance through the field.
        dialog = alertDialogBuilder.create();

        btnCancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The dialog closes before the request starts, and the request uses the global mdn
                // that the title shows.
                dialog.cancel();

                activateBoosterPack(AppGlobals.mdn, packName, amount);

            }
        });

        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));

        dialog.show();
    }

    /**
     * Applies bold and the given color across the whole text; empty text gets zero-length spans
     * and so looks plain.
     */
    SpannableStringBuilder colorize(String text, int color) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(color), 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    public MenuSection getPack(int position) {
        return packs.get(position);
    }

    @Override
    public void onResult(int state, String action, String response) {

    }

    /**
     * The count comes from the packs list held here, so changes made to that list show up at the
     * next layout pass.
     */
    @Override
    public int getCount() {
        return packs.size();
    }

    @Override
    public Object getItem(int position) {
        return getPack(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The inflater is looked up once and reused for later rows.
        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // Recycled rows are reused, but the holder below is rebuilt with findViewById on every
        // call rather than stored in a tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.booster_packs_item, null);
        }

        BoosterViewHolder holder = new BoosterViewHolder();
        holder.nameView = (TextView) convertView.findViewById(R.id.txtPackName);
        holder.amountView = (TextView) convertView.findViewById(R.id.txtAmountValue);
        holder.actionButton = (TextView) convertView.findViewById(R.id.btnClick);

        holder.nameView.setText(packs.get(position).getTitle());
        // The icon name field is shown as the price, for example "₹ 99".
        holder.amountView.setText("\u20b9 "+packs.get(position).getIconName());
        holder.actionButton.setText(action);

        // position is captured as final, and the listener reads packs at click time, so it shows
        // whatever pack sits at that index then.
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showBoosterDialog(packs.get(position).getTitle(),
                        packs.get(position).getIconName(),
                        packs.get(position).getKey(),
                        packs.get(position).getItems(),
                        packs.get(position).getExtras()
                );
            }
        });

        holder.amountView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showBoosterDialog(packs.get(position).getTitle(),
                        packs.get(position).getIconName(),
                        packs.get(position).getKey(),
                        packs.get(position).getItems(),
                        packs.get(position).getExtras()
                );
            }
        });

        holder.actionButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showBoosterDialog(packs.get(position).getTitle(),
                        packs.get(position).getIconName(),
                        packs.get(position).getKey(),
                        packs.get(position).getItems(),
                        packs.get(position).getExtras()
                );
            }
        });

        return convertView;

    }

    /**
     * A plain per-call container for the three row views; it is not kept between calls.
     */
    class BoosterViewHolder {

        TextView nameView;
        TextView amountView;
        TextView actionButton;

    }

}
