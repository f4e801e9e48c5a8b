/*
 * Lists contacts with name, number and a letter icon, and narrows the list to names that begin
 * with typed text. originalContacts keeps the full list and filteredContacts the rows shown.
 * getCount, getItem and getView all read filteredContacts, which publishResults replaces on the UI
 * thread after performFiltering builds the new list on a worker thread. Both fields start as the
 * list passed in, and super gets no items, so counts and rows come only from these overrides.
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

import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.ContactEntry;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

public class ContactAvatarAdapter extends ArrayAdapter implements Filterable{
	
	private ArrayList<ContactEntry> filteredContacts, originalContacts	;
	public ContactAvatarAdapter(Context context, int textViewResourceId, ArrayList<ContactEntry> contacts) {
		super(context, textViewResourceId);
		this.originalContacts=contacts;
		this.filteredContacts = contacts ;
	}
	
	public ContactEntry getContact(int position) {
		return filteredContacts.get(position);
	}
	

	@Override
	public int getCount() {
		return filteredContacts.size();
	}
	
	@Override
	public Filter getFilter() {
		Filter contactFilter = new Filter() {

			

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					Filter.FilterResults results) {
				// Replaces the shown list; an empty constraint hands back originalContacts itself,
				// so both fields then point at one list again.
				filteredContacts = (ArrayList<ContactEntry>) results.values; 
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				 FilterResults results = new FilterResults();
			     ArrayList<ContactEntry> matchingContacts = new ArrayList<ContactEntry>();
			     
			     // If no full list is kept, the rows now shown are copied as the full list before
			     // matching.
			     if (originalContacts == null) {
			    	 
			         originalContacts = new ArrayList<ContactEntry>(filteredContacts); 
			     }            
			     if (constraint != null && constraint.length() != 0) 
			     {
			    	 constraint = constraint.toString().toLowerCase();
			         
			    	 // Names starting with the typed prefix, ignoring case
			    	 for (int i = 0; i < originalContacts.size(); i++) 
			         {
			             String data = originalContacts.get(i).name;
			             
			             // Both sides are lowercased and only the start counts, so "an" matches
			             // "Anna" and "ANDY" but not "Joanna".
			             if (data.toLowerCase().startsWith(constraint.toString()))  
			             {
			            	 // Matches are new ContactEntry objects built from name and number,
			            	 // not the original entries.
			            	 matchingContacts.add( new ContactEntry(
			            			 originalContacts.get(i).name,originalContacts.get(i).number));
			             }
			         }
			         
			         results.count = matchingContacts.size();
			         results.values = matchingContacts;
			     } 
			     else 
			     {
			         results.count = originalContacts.size();
			         results.values = originalContacts;
			     }
			     return results;
			}

			
		};
		
		return contactFilter ;
	}

	@Override
	public Object getItem(int position) {
		return getContact(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	/**
	 * Keeps the row's three views in the row's tag so a reused row skips the findViewById lookups.
	 */
	private static class ContactViewHolder{
		TextView nameView;
		TextView mobileView;
		ImageView logoView ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ContactEntry contactDetailRow = filteredContacts.get(position);
		
		ContactViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ContactViewHolder();
			 convertView = LayoutInflater.from(getContext()).inflate(R.layout.rwo_contacts, parent, false);

			viewHolder.nameView = (TextView)convertView.findViewById(R.id.nameTV);
			viewHolder.mobileView = (TextView)convertView.findViewById(R.id.mobileNumberTV);
			viewHolder.logoView = (ImageView) convertView.findViewById(R.id.contactLOGOIV) ;
			
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ContactViewHolder) convertView.getTag();
		}
		
		// Example: " Bob" trims to "bob" and gives the key "b"; an empty or all-space name gives
		// "" as the key.
		String initial = contactDetailRow.getName().toLowerCase().trim();
		initial = initial.isEmpty() ? "" : initial.substring(0, 1);
		System.out.println(initial);
		
		// Icon is chosen by the first letter of the name; a digit, a sign or no name has none
		Integer icon = AppGlobals.getIconMap().get(initial);
		// Resource id 0 clears the background, so a row reused from a contact that had an icon
		// shows none.
		viewHolder.logoView.setBackgroundResource(icon == null ? 0 : icon) ;
		viewHolder.nameView.setText(contactDetailRow.getName());
		viewHolder.mobileView.setText(contactDetailRow.getNumber());
		
		
		
        return convertView;
	}
	

}
