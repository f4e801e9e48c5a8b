/*
 * Lists contacts with a name, their first number and a lettered, coloured avatar, and filters them
 * by text found anywhere in name plus number. originalItems holds the full set and displayedItems
 * the rows that getCount, getItem and getView read. One ContactFilter is made on first request and
 * reused; performFiltering builds a new list from originalItems, then publishResults assigns it to
 * displayedItems and refreshes the list, or invalidates it when nothing matched.
 */
package com.solsadex.ic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsadex.ic.util.AvatarDrawable;
import com.solsadex.ic.util.ColorPicker;
import com.solsadex.ic.util.Contact;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

public class ContactDetailAdapter extends ArrayAdapter implements Filterable {

	private ArrayList<Contact> originalItems, displayedItems;

	private ContactFilter contactFilter;

	/**
	 * Public builder used for every row's avatar drawable, so code outside may reach it before
	 * rows are drawn.
	 */
	public AvatarDrawable.Builder avatarBuilder;
	private ColorPicker colorPicker = ColorPicker.DEFAULT;

	public ContactDetailAdapter(Context context,
			ArrayList<Contact> contactDetailRows) {

		// The same list goes to the base ArrayAdapter and to both fields, so at first all three
		// share one list.
		super(context, 0, contactDetailRows);
		originalItems = contactDetailRows;
		displayedItems = contactDetailRows;
		avatarBuilder = AvatarDrawable.factory().builder();
	}

	public Contact getContact(int position) {
		return displayedItems.get(position);
	}

	@Override
	public int getCount() {
		return displayedItems.size();
	}

	@Override
	public Filter getFilter() {
		if (contactFilter == null)
			contactFilter = new ContactFilter();

		return contactFilter;
	}

	@Override
	public Object getItem(int position) {
		return getContact(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ContactDetailViewHolder {
		TextView nameView;
		TextView emailView;
		TextView phoneView;
		ImageView avatarView;

		AvatarDrawable avatarDrawable;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Contact contactDetailRow = displayedItems.get(position);

		ContactDetailViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.adapter_contact_item, parent, false);

			viewHolder = new ContactDetailViewHolder();

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ContactDetailViewHolder) convertView.getTag();
		}

		// The views are looked up again on every call, reused rows included, and stored in the
		// holder.
		viewHolder.nameView = (TextView) convertView.findViewById(R.id.tvName);
		viewHolder.emailView = (TextView) convertView
				.findViewById(R.id.tvEmail);

		viewHolder.phoneView = (TextView) convertView
				.findViewById(R.id.tvPhone);

		viewHolder.avatarView = (ImageView) convertView
				.findViewById(R.id.imageView);

		viewHolder.emailView.setText("");
		viewHolder.phoneView.setText(""); // a reused row shows none of the last contact
		viewHolder.nameView.setText("");
		viewHolder.avatarView.setImageDrawable(null);

		// Only a contact whose first entry exists gets text and an avatar; any other row stays
		// blank.
		if (contactDetailRow.entries.size() > 0
				&& null != contactDetailRow.entries.get(0)) {

			viewHolder.phoneView.setText(contactDetailRow.entries.get(0).key);

			viewHolder.nameView.setText(contactDetailRow.label);

			// The avatar text is the label's first character, e.g. "Maya" gives "M"; an empty
			// label gives "" but still gets a colour from the label.
			viewHolder.avatarDrawable = avatarBuilder.build(
					contactDetailRow.label.isEmpty() ? "" : String.valueOf(contactDetailRow.label.charAt(0)),
					colorPicker.pickColor(contactDetailRow.label));
			viewHolder.avatarView.setImageDrawable(viewHolder.avatarDrawable);
		}

		return convertView;

	}

	private class ContactFilter extends Filter {
		private Object lock = new Object();

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();

			// With no full set kept, the rows now shown are copied as the full set.
			if (originalItems == null) {
				synchronized (lock) {
					originalItems = new ArrayList<Contact>(displayedItems);

				}
			}

			// An empty constraint returns a copy of the full set, so later swaps of the shown list
			// leave originalItems alone.
			if (constraint == null || constraint.length() == 0) {
				synchronized (lock) {
					ArrayList<Contact> list = new ArrayList<Contact>(
							originalItems);
					results.values = list;
					results.count = list.size();
				}

			} else {
				final String prefixString = constraint.toString().toLowerCase();
				System.out.println("Prefix String " + prefixString);

				final ArrayList<Contact> mOriginalValues = originalItems;
				final int count = mOriginalValues.size();
				System.out.println("M Original Value Count" + mOriginalValues);
				final ArrayList<Contact> newValues = new ArrayList<Contact>(
						count);

				System.out.println("Count Value" + newValues.size());

				// Match against name followed by the first number
				for (Contact value : mOriginalValues) {

					// Contacts with no entries or a null first entry never match.
					if (value.entries.size() > 0 && null != value.entries.get(0)) {

						// Label and first number are joined with no gap, e.g. "Ana" and "0123"
						// give "Ana0123", so "a01" matches across the join; the test is a
						// lowercase substring match.
						final String strContains = value.label
								+ value.entries.get(0).key;

						System.out.println("strContains " + strContains);

						if (strContains.toLowerCase().contains(prefixString)) {
							newValues.add(value);
						}
					}
					System.out.println("Print Value " + value.entries);
				}

				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// A null result falls back to a copy of the full set.
			if (results.values != null) {
				displayedItems = (ArrayList<Contact>) results.values;

			} else {

				displayedItems = new ArrayList<Contact>(originalItems);
			}

			// With zero matches the list is invalidated rather than told its data changed.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

}
