/*
 * Shows LastPaymentRecharge records in a list, one payments_item row each, with amount, date and
 * service type. getView reuses a recycled row when given one. It looks up the three text views on
 * every call, then sets them from the record at that position.
 */
package com.solsadex.ic.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.solsadex.ic.model.LastPaymentRecharge;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

public class PaymentsAdapter extends ArrayAdapter {

    Context context;

    ArrayList<LastPaymentRecharge> items;
    private LayoutInflater inflater;

    public PaymentsAdapter(Context context,
                              int textViewResourceId,
                              ArrayList<LastPaymentRecharge> objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        // Kept only to fetch the layout inflater on first use.
        this.context = context;
    }

    public LastPaymentRecharge getItemAt(int position){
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
        // Positions double as ids.
        return pos;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate
        // the view

        if (inflater == null) {
            // Fetched lazily on the first getView and reused afterwards.
            inflater = (LayoutInflater) this.context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        if (v == null) {
            v = inflater.inflate(R.layout.payments_item, null);
        }

        // A new holder on every call, so the view lookups are not cached between rows.
        final PaymentsViewHolder holder = new PaymentsViewHolder();
        holder.amountText = (CustomTextView) v.findViewById(R.id.txtPAmount);
        holder.dateText = (CustomTextView) v.findViewById(R.id.txtPDate);
        holder.modeText = (CustomTextView) v.findViewById(R.id.txtPMode);
        holder.amountText.setText(items.get(position).getAmount());
        holder.dateText.setText(items.get(position).getDate());
        // The mode column shows the record's service type.
        holder.modeText.setText(items.get(position).getServiceType());


        return v;
    }

    class PaymentsViewHolder {

        CustomTextView amountText, dateText, modeText;

    }

}
