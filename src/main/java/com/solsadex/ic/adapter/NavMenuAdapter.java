/*
 * Builds navigation menu rows, each with a title from the given array and the icon at the same
 * index in AppGlobals.menuIcons. Rows are reused when the list offers one, and the inflater is
 * made on first use.
 */
package com.solsadex.ic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.ym.R;

public class NavMenuAdapter extends ArrayAdapter{
	String titles[];
	Context context;
    private LayoutInflater inflater;
	public NavMenuAdapter(Context context, int textViewResourceId,
			String[] titles) {
		super(context, textViewResourceId, titles);
		this.titles=titles;
		this.context=context;
	}

	public String getTitle(int position) {
		return titles[position];
	}
	/**
	 * The count follows the titles array, not menuIcons.
	 */
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return getTitle(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (this.inflater == null) {
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
		 if (convertView == null) {
	            convertView = inflater.inflate(R.layout.menu_expandlist_group_item, null);
	        }

	        ImageView imageItem = (ImageView) convertView.findViewById(R.id.imgNavIcon);
	        // Icons are paired with titles by index, so menuIcons needs at least as many entries
	        // as titles or this throws ArrayIndexOutOfBoundsException.
	        imageItem.setImageResource(AppGlobals.menuIcons[position]);

	        CustomTextView text = (CustomTextView) convertView.findViewById(R.id.listTitle);
	        text.setText(titles[position]);

		return convertView;
	}

}
