/*
 * Lists prepaid service packs, one row per ManageService showing pack name, amount, description
 * and validity. A row is inflated only when the list view offers no recycled one, and all four
 * labels are rewritten on every bind. The row's action button is hidden on each row.
 */
package com.solsadex.ic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solsadex.ic.model.ManageService;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

public class ManageServicesAdapter extends ArrayAdapter {
	Context context;
	/**
	 * The same list is given to the superclass; getCount, getItem and getView read it directly.
	 */
	ArrayList<ManageService> items;
	String type;
	private LayoutInflater inflater;

	public ManageServicesAdapter(Context context, int textViewResourceId, ArrayList<ManageService> data, String operation) {
		super(context, textViewResourceId, data);
		this.items = data;
		this.context = context;
		this.type = operation;
	}

	public ManageService getServiceAt(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getServiceAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they move when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View mView, ViewGroup parent) {
		ServiceViewHolder holder;
		if (inflater == null)
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A recycled row keeps its layout, so only a null view is inflated; the labels below are
		// reset because the row may have shown another pack.
		if (mView == null) {
			mView = inflater.inflate(R.layout.manage_services_prepaid_item, null);
		}

		holder = new ServiceViewHolder();

		holder.nameView = (TextView) mView.findViewById(R.id.txtPackName);
		holder.amountView = (TextView) mView.findViewById(R.id.txtAmountValue);
		holder.detailView = (TextView) mView.findViewById(R.id.txtPackDetail);
		holder.validityView = (TextView) mView.findViewById(R.id.txtValidityValue);
		holder.actionButton = (TextView) mView.findViewById(R.id.btnClick);

		holder.nameView.setText(items.get(position).getPackName());
		holder.amountView.setText(items.get(position).getAmount());
		holder.detailView.setText(items.get(position).getPackDescription());
		holder.validityView.setText(items.get(position).getValidity());

		// INVISIBLE rather than GONE, so the button still takes its space in the row layout.
		holder.actionButton.setVisibility(View.INVISIBLE);

		return mView;
	}

	class ServiceViewHolder {
		TextView nameView;
		TextView amountView;
		TextView detailView;
		TextView validityView;
		TextView actionButton;
	}
}
