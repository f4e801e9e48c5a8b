/*
 * Drives a navigation drawer built as an expandable list: group titles come from a list, and each
 * group's children are looked up in a map keyed by that title. Group 0 is drawn as a profile
 * header showing the global profile name and MDN, coloured from the segment colour of the first
 * entry in AppGlobals.items. Every other group shows its title and an icon taken from
 * AppGlobals.drawerIcons at the same position. Children are single text rows. Group rows are
 * inflated fresh on each call, while child rows reuse a recycled view when one is given.
 */
package com.solsadex.ic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.ym.R;

import java.util.HashMap;
import java.util.List;

public class ExpandableMenuAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<String> groupTitles;
	private HashMap<String, List<String>> childrenMap;
	/**
	 * Holds the same map as childrenMap, and every lookup in this class goes through this field.
	 */
	private HashMap<String, List<String>> childMap;

	public ExpandableMenuAdapter(Context context, List<String> groupTitles, HashMap<String, List<String>> childrenMap) {
		super();
		this.context = context;
		this.groupTitles = groupTitles;
		this.childrenMap = childrenMap;
		this.childMap = childrenMap;
	}


	public HashMap<String, List<String>> getChildMap()
	{
		return childMap;
	}
	public List<String> getGroupTitles()
	{
		return groupTitles;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Every group title must be a key in the map exactly as stored, untrimmed; a missing key
		// makes get return null and the call throws NullPointerException.
		System.out.println("List Position Title "+groupTitles.get(groupPosition)+"Expandaed Position" + childMap.get(groupTitles.get(groupPosition)).get(childPosition));
		return childMap.get(groupTitles.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within their own group, so the same id repeats across groups.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		String childTitle = (String) getChild(groupPosition, childPosition);

		View mView = convertView;

		// Only a missing view is inflated; a recycled child row already has the layout and just
		// gets new text.
		if(mView == null)
		{
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mView = layoutInflater.inflate(R.layout.menu_expandlist_child_item, null);
		}

		CustomTextView txtItemChild = (CustomTextView) mView.findViewById(R.id.expandedListItem);
		txtItemChild.setText(childTitle);
		return mView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		System.out.println("Expandable List Title"+groupTitles.get(groupPosition));
		System.out.println("Expandable List Inside getChildrenCount "+childMap.toString());
		// The title is trimmed before the lookup here but not in getChild, so both forms of a
		// padded title have to resolve in the map.
		return childMap.get(groupTitles.get(groupPosition).trim()).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupTitles.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupTitles.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String groupTitle = (String) getGroup(groupPosition);
		View mView = convertView;
		// convertView is never reused: each call inflates either the profile layout for group 0 or
		// the plain group layout, so a recycled row of the other kind is never shown.
		final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The first group is the user profile header, coloured by the account's segment
		if(groupPosition==0) {
			mView = layoutInflater.inflate(R.layout.menu_drawer_user_profile_item, parent,false);

			System.out.println("Segmanta" + AppGlobals.items.get(0).getSegColor());

			// With no segment colour the colour map's "default" entry is used; Color.parseColor
			// throws IllegalArgumentException on a string it cannot parse.
			if(AppGlobals.items.get(0).getSegColor()!=null){

				mView.setBackgroundColor(Color.parseColor(AppGlobals.items.get(0).getSegColor()));
			}else{
				mView.setBackgroundColor(Color.parseColor(AppGlobals.getColorMap().get("default")));
			}
		}else
		{
			mView = layoutInflater.inflate(R.layout.menu_expandlist_group_item, parent,false);
		}



		if(groupPosition==0){
			CustomTextView txtListTitle = (CustomTextView)mView.findViewById(R.id.txtUserName);
			CustomTextView txtMdn=(CustomTextView)mView.findViewById(R.id.txtUserMDN);
			txtListTitle.setText(AppGlobals.profileName);
			txtMdn.setText(AppGlobals.mdn);

			// Text colour is looked up using the segment colour string itself as the key, so each
			// segment colour in use must also be a key in the text colour map; without a segment
			// colour, both labels take the "default" text colour.
			if(AppGlobals.items.get(0).getSegColor()!=null){
				txtListTitle.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get(AppGlobals.items.get(0).getSegColor())));
				txtMdn.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get(AppGlobals.items.get(0).getSegColor())));
			}else{
				mView.setBackgroundColor(Color.parseColor(AppGlobals.getColorMap().get("default")));
				txtListTitle.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get("default")));
				txtMdn.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get("default")));
			}

		}else
		{
			CustomTextView txtListTitle = (CustomTextView)mView.findViewById(R.id.listTitle);
			ImageView imgNavIcon = (ImageView) mView.findViewById(R.id.imgNavIcon);

			// The icon array is indexed by group position, so it needs at least as many entries as
			// there are groups; entry 0 is never read, because group 0 is the header.
			imgNavIcon.setImageResource(AppGlobals.drawerIcons[groupPosition]);

			txtListTitle.setText(groupTitle);
		}

		return mView;
	}



	@Override
	public boolean hasStableIds() {
		// Group and child ids are plain positions, and the list is told they are not stable.
		return false;
	}



	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

}
