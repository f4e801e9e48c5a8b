/*
 * Shows a fixed array of labels in slide_list_item rows. Each label is paired with the icon at the
 * same index in AppGlobals.promoIcons.
 */
package com.solsadex.ic.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.ym.R;

public class SlideListAdapter extends ArrayAdapter {

    Context context;

    String[] items;
    private LayoutInflater inflater;

    public SlideListAdapter(Context context,
                            int textViewResourceId,
                            String[] objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.context = context;
    }

    public String getItemAt(int position) {
        return this.items[position];
    }

    @Override
    public int getCount() {
        // The label array alone fixes the number of rows.
        return items.length;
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
        if (inflater == null) {
            // Fetched lazily on the first call and reused afterwards.
            inflater = (LayoutInflater) this.context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        if (v == null) {
            v = inflater.inflate(R.layout.slide_list_item, null);
        }

        // A new holder each call; the two views are looked up every time.
        final SlideViewHolder holder = new SlideViewHolder();
        holder.icon = (ImageView) v.findViewById(R.id.imgSlideItem);
        holder.label = (CustomTextView) v.findViewById(R.id.txtSlideItem);

        // Icons are matched by position, so promoIcons needs at least as many entries as items; a
        // shorter array throws ArrayIndexOutOfBoundsException here.
        holder.icon.setImageResource(AppGlobals.promoIcons[position]);
        holder.label.setText(items[position]);

        return v;
    }

    class SlideViewHolder {

        ImageView icon;
        CustomTextView label;

    }

}
