/*
 * Lists free-unit packs, one row per PackInfo showing its description, usage and validity. Rows
 * are inflated once and their three text views kept in a holder stored in the row's tag, then
 * refilled from the units list for each position. The context passed in must be an Activity, since
 * the constructor casts it and getView takes the inflater from it.
 */
package com.solsadex.ic.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solsadex.ic.model.PackInfo;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

public class FreeUnitsAdapter extends ArrayAdapter {
	ArrayList<PackInfo> units;
	Activity activity;
	private Fragment fragment;
	String label;

	public FreeUnitsAdapter(Context context, int textViewResourceId,
			ArrayList<PackInfo> units) {
		super(context, textViewResourceId, units);
		this.fragment = fragment;
		this.units = units;
		// Throws ClassCastException if the context is not an Activity.
		this.activity = (Activity) context;
		this.label = label;
	}

	public PackInfo getUnit(int position) {
		return units.get(position);
	}

	@Override
	public int getCount() {
		return units.size();
	}

	@Override
	public Object getItem(int position) {
		return getUnit(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's three text views in its tag so reused rows skip findViewById.
	 */
	class FreeUnitViewHolder {
		TextView categoryView;
		TextView descriptionView;
		TextView dateView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FreeUnitViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new FreeUnitViewHolder();
			LayoutInflater mInflater = (LayoutInflater) activity
					.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.fragment_row_freeunits,
					null);

			viewHolder.categoryView = (TextView) convertView
					.findViewById(R.id.txtCategory);

			viewHolder.descriptionView = (TextView) convertView
					.findViewById(R.id.txtDescription);

			viewHolder.dateView = (TextView) convertView
					.findViewById(R.id.txtDate);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FreeUnitViewHolder) convertView.getTag();
		}

		PackInfo rowItem = units.get(position);

		viewHolder.categoryView.setText(rowItem.getDescription());

		// Rank and quantity both zero show "NA"; otherwise usage reads rank over quantity, e.g.
		// rank 3, quantity 10, name "SMS" gives "Usages: 3/10 SMS".
		if (rowItem.getRank() == 0 && rowItem.getQuantity() == 0) {

			viewHolder.descriptionView.setText("NA");

		} else
			viewHolder.descriptionView.setText("Usages: " + rowItem.getRank()
					+ "/" + rowItem.getQuantity() + " " + rowItem.getName());

		// The pack's code is what is shown as the validity end.
		viewHolder.dateView.setText("Valid UPTO: " + rowItem.getCode());

		return convertView;

	}

}
