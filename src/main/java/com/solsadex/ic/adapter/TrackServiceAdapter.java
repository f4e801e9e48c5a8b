/*
 * Lists service requests, each row showing one request's number and date. Rows are inflated only
 * when no recycled row is available, and both labels are rewritten on every bind.
 */
package com.solsadex.ic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

public class TrackServiceAdapter extends ArrayAdapter {
	Context context;
	/**
	 * The same list is given to the superclass; getCount, getItem and getView read it directly.
	 */
	ArrayList<ServiceRequest> items;
	private LayoutInflater inflater;

	public TrackServiceAdapter(Context context, int textViewResourceId, ArrayList<ServiceRequest> data) {
		super(context, textViewResourceId, data);
		this.items = data;
		this.context = context;
	}

	public ServiceRequest getTrackAt(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getTrackAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so a request's id changes if earlier entries are removed.
		return position;
	}

	@Override
	public View getView(int position, View mView, ViewGroup parent) {
		CustomTextView txtTrackNumber, txtDate;

		// The inflater is fetched on the first bind and kept for every later row.
		if (inflater == null)
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A recycled row already has the layout; both labels are still reset because it may have
		// shown another request.
		if (mView == null) {
			mView = inflater.inflate(R.layout.track_csr_list_item, null);
		}

		txtTrackNumber = (CustomTextView) mView.findViewById(R.id.txtServiceNumber);
		txtDate = (CustomTextView) mView.findViewById(R.id.txtServiceDate);
		
		txtTrackNumber.setText(items.get(position).getServiceNumber());
		txtDate.setText(items.get(position).getServiceDate());
		
		return mView;
	}
}
