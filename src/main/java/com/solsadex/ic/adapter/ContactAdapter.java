/*
 * Backs a filterable contact list. originalContacts is a snapshot copy of the starting list.
 * ContactFilter swaps the contacts field for one of three results: a fresh copy of that snapshot
 * when the prefix is empty, the results of a ContactSearcher search when the prefix is longer than
 * three characters, or an empty list otherwise. getView recycles rows through a ViewHolder stored
 * as the view's tag. Each filled row shows the first entry's key as the phone, the label as the
 * name, and a letter avatar colored from the label.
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

import com.solsadex.ic.util.Contact;
import com.solsadex.ic.util.AvatarDrawable;
import com.solsadex.ic.util.ContactSearcher;
import com.solsadex.ic.util.ColorPicker;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

public class ContactAdapter extends ArrayAdapter implements Filterable {

    public AvatarDrawable.Builder avatarBuilder;
    private ContactFilter filter;
    /**
     * Replaced by the filter; getCount, getItem and getView all read this field rather than the
     * superclass's list.
     */
    private ArrayList<Contact> contacts;
    private ArrayList<Contact> originalContacts;
    private ColorPicker colorPicker = ColorPicker.DEFAULT;
    public Context context;

    public ContactAdapter(Context context, int resource, int textViewResourceId,
                          ArrayList<Contact> contacts) {
        super(context, resource, textViewResourceId, contacts);
        this.contacts = contacts;
        // A separate copy, so that replacing contacts during filtering never changes the snapshot.
        this.originalContacts = new ArrayList<Contact>(this.contacts);
        avatarBuilder = AvatarDrawable.factory().builder();
        this.context = context;
    }

    public Contact getContact(int position) {
        return this.contacts.get(position);
    }

    @Override
    public int getCount() {
        return this.contacts.size();
    }

    @Override
    public Filter getFilter() {
        // One filter is created lazily and reused for every call.
        if (filter == null) {
            filter = new ContactFilter();
        }
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return this.getContact(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        Contact c = this.getContact(position);

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated against parent without attaching it, so the row gets the parent's layout
            // params and the list still adds it itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_contact_item, parent, false);
            holder.nameView = (TextView)convertView.findViewById(R.id.tvName);
            holder.emailView = (TextView)convertView.findViewById(R.id.tvEmail);
            holder.phoneView = (TextView)convertView.findViewById(R.id.tvPhone);
            holder.photoView = (ImageView) convertView.findViewById(R.id.imageView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // The email field is always cleared and never filled here.
        holder.emailView.setText("");
        holder.phoneView.setText(""); // a reused row shows none of the last contact
        holder.nameView.setText("");
        holder.photoView.setImageDrawable(null);

        // A row is filled only when the contact's first entry exists; otherwise it stays blank. A
        // non-empty label is required, because charAt(0) throws on an empty label.
        if(c.entries.size()>0&&c.entries.get(0)!=null){
            holder.phoneView.setText(c.entries.get(0).key);
            holder.nameView.setText(c.label);
            holder.avatar = avatarBuilder.build(
                    String.valueOf(c.label.charAt(0)),
                    colorPicker.pickColor(c.label));
            holder.photoView.setImageDrawable(holder.avatar);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
        TextView emailView;
        TextView phoneView;
        ImageView photoView;
        AvatarDrawable avatar;
    }

    private class ContactFilter extends Filter {
        @Override

        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The constructor already sets originalContacts, so this branch only acts if the field
            // was set to null elsewhere.
            if(originalContacts == null){
                originalContacts = new ArrayList<Contact>(contacts); // saves the original data
            }
            if (prefix == null || prefix.length() == 0) {
                // set the Original result to return
                ArrayList<Contact> list = new ArrayList<Contact>(originalContacts);
                results.values = list;
                results.count = list.size();
            } else {
                // The prefix is lower-cased before it reaches the searcher.
                String prefixString = prefix.toString().toLowerCase();
                System.out.println("Prefix String "+prefixString);
                System.out.println("M Original Value Count"+originalContacts);
                // Only prefixes of four or more characters search. For example, "abc" leaves
                // values null and count 0, so the list empties, while "abcd" runs the search.
                if(prefixString.length() > 3){
                    ContactSearcher contactSearcher = new ContactSearcher(context);
                    ArrayList<Contact> newValues = contactSearcher.searchContacts(prefixString);

                    results.values = newValues;
                    results.count = newValues.size();
                    System.out.println("New Value Size"+newValues.size());
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {


            // A null result, as from a short prefix, becomes an empty list so that getCount never
            // sees null.
            if (results.values != null) {
                contacts = (ArrayList<Contact>) results.values;
            } else {
                contacts = new ArrayList<Contact>(); // set to an empty list
            }
            // A count of 0 invalidates the list instead of reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

}
