/*
 * Feeds Record values to a spinner. Both getView and getDropDownView build a new black, padded
 * TextView on every call, rather than reusing convertView. The mode given at construction picks
 * the text: "TOPUP" shows just the value, and anything else shows value and unit.
 */
package com.solsadex.ic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solsadex.ic.model2.Record;

import java.util.ArrayList;

public class SpinnerOptionAdapter extends ArrayAdapter {

    ArrayList<Record> items;
    private Context context;
    private String mode;

    public SpinnerOptionAdapter(Context context, ArrayList<Record> objects, String valueMode) {
        // simple_spinner_item goes to the superclass, but both view methods here build their own
        // TextView instead.
        super(context, android.R.layout.simple_spinner_item, objects);
        this.context = context;
        this.items = objects;
        this.mode = valueMode;
    }

    private TextView createItemView(int position){
        TextView theTextView = new TextView(context);
        theTextView.setPadding(5, 5, 5 , 5);
        theTextView.setTextColor(Color.BLACK);
        Record selectedItem = getItemAt(position);
        // The record's label is kept as the view's tag, so the view can carry the label while
        // showing the value.
        theTextView.setTag(selectedItem.getLabel());
        // mode is compared case-sensitively and must not be null; outside TOPUP mode, value "100"
        // with unit "MB" shows as "100 - MB".
        if(mode.equals("TOPUP")){
            theTextView.setText(selectedItem.getValue());
        }else{
            theTextView.setText(selectedItem.getValue() + " - " +
                selectedItem.getUnit());
        }

        return theTextView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TextView theTextView = createItemView(position);
        // Only the closed spinner view gets the medium text appearance; dropdown rows keep the
        // style set in createItemView.
        theTextView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        return theTextView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final TextView theTextView = createItemView(position);

        return theTextView;
    }

    public Record getItemAt(int position){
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
        // Ids are positions, matching getItem's indexing.
        return pos;
    }



}
