/*
 * Feeds a list view with alert rows, each showing one Alert's message and its date-time text from
 * the list given to the constructor. A row layout is inflated only when the list view has no
 * recycled row to hand back. Both labels are looked up and rewritten on every bind.
 */
package com.solsadex.ic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.solsadex.ic.model.Alert;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

public class AlertListAdapter extends ArrayAdapter {
	Context context;
	/**
	 * The same list is handed to the superclass, and getCount and getView read this reference
	 * directly.
	 */
	ArrayList<Alert> items;
	private LayoutInflater inflater;

	public AlertListAdapter(Context context, int textViewResourceId, ArrayList<Alert> data) {
		super(context, textViewResourceId, data);
		this.items = data;
		this.context = context;
	}

	public Alert getAlertAt(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getAlertAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an alert's id shifts when earlier alerts are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View mView, ViewGroup parent) {
		AlertViewHolder holder;
		// The inflater is fetched on the first bind and kept for every later row.
		if (inflater == null)
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A recycled row already has the layout, so only a null view is inflated; both labels are
		// still reset below because a recycled row may hold another alert's text.
		if (mView == null) {

			mView = inflater.inflate(R.layout.my_alert_list_item, null);
		}

		holder = new AlertViewHolder();

		holder.messageView = (CustomTextView) mView.findViewById(R.id.txtAlert);
		holder.messageView.setText(items.get(position).getMessage());

		holder.timeView = (CustomTextView) mView.findViewById(R.id.txtAlertDateTime);
		holder.timeView.setText(items.get(position).getDateTime());

		return mView;
	}

	class AlertViewHolder {
		CustomTextView messageView;
		CustomTextView timeView;
	}
}
