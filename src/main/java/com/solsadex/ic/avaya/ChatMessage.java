/*
 * Holds one chat line: its text, whether it was received rather than sent, and a timestamp.
 */
package com.solsadex.ic.avaya;

public class ChatMessage  
{  
    private CharSequence text;
    private boolean incoming;
    private long timestamp;


    public void setTimestamp(long inTimestamp) {
        this.timestamp = inTimestamp;
    }


    public void setText(CharSequence inText) {
        this.text = inText;
    }

    public void setIncoming(boolean in) {
        this.incoming = in;
    }

    public boolean getIncoming() {
        return this.incoming;
    }

    public CharSequence getText(){
        return text;
    }
}
