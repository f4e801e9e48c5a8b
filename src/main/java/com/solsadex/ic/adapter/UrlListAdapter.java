/*
 * Lists saved MyUrl entries, each row showing the entry's alias in a single label. Rows are
 * inflated only when no recycled row is offered, and the label is rewritten on every bind.
 */
package com.solsadex.ic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.solsadex.ic.model.MyUrl;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

public class UrlListAdapter extends ArrayAdapter {
	Context context;
	/**
	 * The same list is given to the superclass; getCount, getItem and getView read it directly.
	 */
	ArrayList<MyUrl> items;
	private LayoutInflater inflater;

	public UrlListAdapter(Context context, int textViewResourceId, ArrayList<MyUrl> data) {
		super(context, textViewResourceId, data);
		this.items = data;
		this.context = context;
	}

	public MyUrl getUrlAt(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getUrlAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they move when entries change.
		return position;
	}

	@Override
	public View getView(int position, View mView, ViewGroup parent) {
		UrlViewHolder holder;
		// The inflater is fetched on the first bind and reused afterwards.
		if (inflater == null)
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (mView == null) {
			mView = inflater.inflate(R.layout.my_urls_list_item, null);
		}

		holder = new UrlViewHolder();

		holder.urlView = (CustomTextView) mView.findViewById(R.id.txtUrl);
		// The label shows the alias from getAlias, and the row carries no other text.
		holder.urlView.setText(items.get(position).getAlias());

		return mView;
	}

	class UrlViewHolder {
		CustomTextView urlView;
	}
}
