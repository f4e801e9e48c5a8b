/*
 * Feeds a list of ChatMessage objects to a list view, drawing each as a bubble. Incoming messages
 * align right on the in_message_bg background, and outgoing ones align left on out_message_bg.
 * getView inflates a row only when no recycled row is offered, caches its subviews in a holder
 * stored as the view tag, and then restyles the row on every call. Because rows are reused,
 * applyAlignment must reset every property that the other direction sets. The adapter keeps the
 * caller's list, so changes made through addMessage and outside it share the same data.
 */
package com.solsadex.ic.avaya;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsadex.ic.ym.R;

import java.util.List;

public class ChatMessageAdapter extends BaseAdapter{  
    private final List<ChatMessage> messages;  
    private Activity activity;  
    /**
     * Caches the findViewById results in the row's tag, so that recycled rows skip the lookups.
     */
    private static class MessageViewHolder{  
        public LinearLayout contentWithBackground;  
        public TextView txtMessage;  
        public LinearLayout content;  
    }  

    private MessageViewHolder createHolder(View v){  
        MessageViewHolder holder = new MessageViewHolder();  
        holder.txtMessage = (TextView)v.findViewById(R.id.txtMessage);  
        holder.content = (LinearLayout)v.findViewById(R.id.content);  
        holder.contentWithBackground = (LinearLayout)v.findViewById(R.id.contentWithBackground);  
        return holder;  
    }  

    /**
     * The casts require contentWithBackground and txtMessage to sit inside a LinearLayout and
     * content inside a RelativeLayout, because layout params take their type from the parent.
     */
    private void applyAlignment(MessageViewHolder holder, boolean incoming){  
        if(incoming) {
            holder.contentWithBackground.setBackgroundResource(R.drawable.in_message_bg);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentWithBackground.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            holder.contentWithBackground.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
            // Clears the left rule that a recycled outgoing row may carry; otherwise content would
            // have both parent-edge rules at once.
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.content.setLayoutParams(lp);
            layoutParams = (LinearLayout.LayoutParams) holder.txtMessage.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            holder.txtMessage.setLayoutParams(layoutParams);

            layoutParams.gravity = Gravity.RIGHT;
        }
        else{
             holder.contentWithBackground.setBackgroundResource(R.drawable.out_message_bg);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)holder.contentWithBackground.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            holder.contentWithBackground.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.content.getLayoutParams();
            // Mirrors the incoming branch by clearing the right rule left by a recycled incoming
            // row.
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder.content.setLayoutParams(lp);

            layoutParams = (LinearLayout.LayoutParams)holder.txtMessage.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            holder.txtMessage.setLayoutParams(layoutParams);

            layoutParams.gravity = Gravity.LEFT;
        }  
    }  

    public ChatMessageAdapter(Activity context, List<ChatMessage> messages)
    {  
        this.activity = context;  
        this.messages = messages;  
    }  
    public ChatMessage getMessage(int position)
    {  
        // Returns null only when the list is null; an out-of-range position throws from List.get.
        return messages != null? messages.get(position) : null;  
    }
    /**
     * Does not notify the list view, so the caller must trigger a refresh for the new row to
     * appear.
     */
    public void addMessage(ChatMessage message) {
        messages.add(message);
    }
    @Override  
    public int getCount()
    {  
        return messages != null? messages.size() : 0;  
    }  
    @Override  
    public long getItemId(int position)
    {  
        return position;  
    }  
    @Override  
    public Object getItem(int position)
    {  
        return getMessage(position);  
    }  

    @Override  
    public View getView(int position, View convertView, ViewGroup parent)
    {  
        ChatMessage chatMessage = getMessage(position);  
        View vi = convertView;  
        MessageViewHolder holder;  
        // The row is inflated with no parent, and the list view assigns its own layout params when
        // it attaches the row.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        if(convertView == null)  
        {  
            vi = inflater.inflate(R.layout.list_item_chat_message, null);
            holder = createHolder(vi);
            vi.setTag(holder);

        }  
        else  
        {  
            holder = (MessageViewHolder )vi.getTag();  
        }  
        applyAlignment(holder, chatMessage.getIncoming());
        holder.txtMessage.setText(chatMessage.getText());

        return vi;  
    }
    
}
