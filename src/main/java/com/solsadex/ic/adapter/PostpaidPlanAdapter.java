/*
 * Shows Plans records in a list, one my_top_postpaid_plans_item row each, with name, rental,
 * description and technology. getView reads the record first and inflates only when no recycled
 * row is given. It then sets all four text views, so nothing from a previous record remains on a
 * reused row.
 */
package com.solsadex.ic.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.solsadex.ic.model.Plans;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

public class PostpaidPlanAdapter extends ArrayAdapter {

    /**
     * Kept only to fetch the layout inflater.
     */
    Context context;

    ArrayList<Plans> items;
    private LayoutInflater inflater;

    public PostpaidPlanAdapter(Context context,
                               int textViewResourceId,
                               ArrayList<Plans> objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.context = context;
    }

    public Plans getItemAt(int position) {
        return this.items.get(position);
    }

    @Override
    public int getCount() {
        // The count comes straight from the list held by the adapter, so changes to that list show
        // on the next redraw.
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return getItemAt(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Ids are positions, not anything taken from the plan.
        return pos;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate
        // the view
        Plans plan = items.get(position);
        if (inflater == null) {
            // Looked up on the first getView and kept for later rows.
            inflater = (LayoutInflater) this.context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        if (v == null) {
            v = inflater.inflate(R.layout.my_top_postpaid_plans_item, null);
        }

        // Built anew on each call and not stored on the view, so the four lookups run for every
        // row.
        final PostpaidPlanViewHolder holder = new PostpaidPlanViewHolder();
        holder.planNameText = (CustomTextView) v.findViewById(R.id.txtPlanName);
        holder.rentalText = (CustomTextView) v.findViewById(R.id.txtRental);
        holder.descriptionText = (CustomTextView) v.findViewById(R.id.txtDescription);
        holder.technologyText = (CustomTextView) v.findViewById(R.id.txtTechnology);
        holder.descriptionText.setText(plan.getDescription());
        holder.rentalText.setText(plan.getRental());
        holder.technologyText.setText(plan.getTechnology());
        holder.planNameText.setText(plan.getName());


        return v;
    }

    class PostpaidPlanViewHolder {

        CustomTextView planNameText, rentalText, descriptionText, technologyText;
    }

}
