/*
 * Lists service names as single-text rows, each row's text taken straight from the string list.
 * getView reuses a row the list offers, otherwise inflates one with the inflater made on first
 * use, then sets the name at that position.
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

public class ServicesAdapter extends ArrayAdapter{
	ArrayList<String>services;
	Context context;
    private LayoutInflater inflater;
	public ServicesAdapter(Context context, int textViewResourceId,
			ArrayList<String>services) {
		super(context, textViewResourceId, services);
		this.services=services;
		this.context=context;
	}

	public String getService(int position) {
		return services.get(position);
	}
	/**
	 * The count reads the list passed in, so changes to it show once notifyDataSetChanged is
	 * called.
	 */
	public int getCount() {
		return services.size();
	}

	@Override
	public Object getItem(int position) {
		return getService(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	class ServiceViewHolder {
		CustomTextView nameView;

	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (this.inflater == null) {
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
		 if (convertView == null) {
	            convertView = inflater.inflate(R.layout.manage_services_list_item, null);
	        }
		 // A new holder is made on each call and not kept in the row's tag.
		 ServiceViewHolder viewHolder = new ServiceViewHolder();
		 viewHolder.nameView = (CustomTextView)convertView. findViewById(R.id.txtServiceName);
		 viewHolder.nameView.setText(services.get(position));

		return convertView;
	}

}
