/*
 * Shows FAQ entries as an expandable list: each FaqBean is a group titled by its category name,
 * and its question-answer list supplies the children. Group and child rows are inflated when no
 * row is offered for reuse and refilled with text on every call. Answers get Linkify link
 * detection for web, email, phone and map text. Ids are plain positions and hasStableIds is false,
 * so the list does not hold on to ids across data changes.
 */
package com.solsadex.ic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.solsadex.ic.model.FaqBean;
import com.solsadex.ic.model.QuestAnswer;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

public class FaqExpandableAdapter extends BaseExpandableListAdapter {

	private ArrayList<FaqBean> groups;
	private Context context;

	public FaqExpandableAdapter(Context context, ArrayList<FaqBean> groups) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getQas().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Goes through groups and getQas, so both positions must be in range or the list lookup
		// throws.
		final QuestAnswer qa = (QuestAnswer) getChild(groupPosition,
				childPosition);

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so layout params on the layout's root are not applied.
			convertView = infalInflater.inflate(R.layout.faq_exp_child_item,
					null);

		}

		CustomTextView question = (CustomTextView) convertView
				.findViewById(R.id.txtQ);

		question.setText(qa.getQuestion());
		
		
		CustomTextView answer = (CustomTextView) convertView
				.findViewById(R.id.txtA);
		
		answer.setText(qa.getAnswer());
		// Linkify comes after setText because it scans the text already on the view.
		Linkify.addLinks(answer, Linkify.ALL);
		
		// Children get grey and groups white, set on each bind since rows are reused between the
		// two calls.
		convertView.setBackgroundColor(Color.parseColor("#dfdfdf"));

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getQas().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition).getCategoryName();
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String category = (String) getGroup(groupPosition);

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.faq_exp_group_item,
					null);
		}
		CustomTextView top = (CustomTextView) convertView
				.findViewById(R.id.txtGroupItem);
		top.setText(category);
		convertView.setBackgroundColor(Color.WHITE);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report selectable so child clicks reach the list's child-click listener.
		return true;
	}

}
