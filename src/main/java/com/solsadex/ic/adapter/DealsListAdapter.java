/*
 * Shows a list of deal strings, each in a CustomTextView from the best_deals_list_item layout. Web
 * addresses, email addresses and phone numbers in the text are turned into links.
 */
package com.solsadex.ic.adapter;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

public class DealsListAdapter extends ArrayAdapter{

	Context context;
	private LayoutInflater inflater;
	ArrayList<String> deals;

	public DealsListAdapter(Context context,
							int textViewResourceId, ArrayList<String> deals) {
		// The same list is handed to the superclass and kept here; getCount and getView read the
		// copy kept here.
		super(context, textViewResourceId, deals);
		this.deals = deals;
		this.context = context;
	}

	public String getDeal(int position) {
		return deals.get(position);
	}

	@Override
	public int getCount() {
		return deals.size();
	}

	@Override
	public Object getItem(int position) {
		return getDeal(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The inflater is fetched once from the context and reused.
		if (inflater == null) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.best_deals_list_item, null);
		}

		CustomTextView deal = (CustomTextView) convertView
				.findViewById(R.id.txtDeal);


		deal.setText(deals.get(position));

		// Runs after setText because Linkify scans the current text. Running it on every bind
		// gives a recycled row links for its new text.
		Linkify.addLinks(deal, Linkify.ALL);


		return convertView;

	}

}
