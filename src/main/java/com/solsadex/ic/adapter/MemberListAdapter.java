/*
 * Lists group members with name, number and an icon for whether each is verified. getView inflates
 * a row only when none is offered for reuse, then looks up its views and fills them from the
 * member at that position. The inflater is fetched from the context on first use and kept for
 * later calls.
 */
package com.solsadex.ic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.solsadex.ic.model.User;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

public class MemberListAdapter extends ArrayAdapter{
	ArrayList<User> members;
	Context context;
    private LayoutInflater inflater;
	public MemberListAdapter(Context context, int textViewResourceId,
			ArrayList<User> members) {
		super(context, textViewResourceId, members);
		this.members=members;
		this.context=context;
	}

	public User getMember(int position) {
		return members.get(position);
	}
	public int getCount() {
		
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		
		return getMember(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	class MemberViewHolder {
		ImageView statusIcon;
		CustomTextView nameView;
		CustomTextView mobileView;

	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (this.inflater == null) {
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
		 if (convertView == null) {
	            convertView = inflater.inflate(R.layout.edit_member_list_item, null);
	        }
		 // A new holder is made on every call and not stored in the row, so it only groups the
		 // views for this bind.
		 MemberViewHolder viewHolder = new MemberViewHolder();
		 viewHolder.statusIcon = (ImageView)convertView. findViewById(R.id.imgVerify);
		 viewHolder.nameView = (CustomTextView)convertView. findViewById(R.id.txtMemName);
		 viewHolder.mobileView = (CustomTextView)convertView. findViewById(R.id.txtMemMdn);
		 viewHolder.nameView.setText(members.get(position).getName());
		 viewHolder.mobileView.setText(members.get(position).getUserMdn());
		 // Both branches set an image, so a reused row never keeps the previous member's icon.
		 if(members.get(position).getVerify()){
			 viewHolder.statusIcon.setImageResource(R.drawable.green_tick_icon); 
		 }else{
			 viewHolder.statusIcon.setImageResource(R.drawable.otp_notverified_icon); 
		 }

		return convertView;
	}

}
