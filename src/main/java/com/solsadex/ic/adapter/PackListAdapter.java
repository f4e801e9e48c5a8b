/*
 * Shows a list of Packs, each row holding only the pack's name label. A row layout is inflated
 * when no recycled row is offered, and the name is rewritten on every bind.
 */
package com.solsadex.ic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.solsadex.ic.model.Packs;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

public class PackListAdapter extends ArrayAdapter {
	Context context;
	/**
	 * The same list is given to the superclass; getCount, getItem and getView read it directly.
	 */
	ArrayList<Packs> items;
	private LayoutInflater inflater;

	public PackListAdapter(Context context, int textViewResourceId, ArrayList<Packs> data) {
		super(context, textViewResourceId, data);
		this.items = data;
		this.context = context;
	}

	public Packs getPackAt(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getPackAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when packs are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View mView, ViewGroup parent) {
		PackViewHolder holder;
		// The inflater is looked up on the first bind and reused afterwards.
		if (inflater == null)
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Only a null view is inflated; a recycled row keeps its layout and gets its name reset.
		if (mView == null) {
			mView = inflater.inflate(R.layout.my_pack_list_item, null);
		}

		holder = new PackViewHolder();

		holder.nameView = (CustomTextView) mView.findViewById(R.id.txtPackName);
		holder.nameView.setText(items.get(position).getName());

		return mView;
	}

	class PackViewHolder {
		CustomTextView nameView;
	}
}
