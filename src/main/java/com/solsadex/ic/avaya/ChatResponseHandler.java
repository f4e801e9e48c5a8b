/*
 * Callback contract through which ApiRequestTask delivers reply bodies to the activities.
 */
package com.solsadex.ic.avaya;

import org.json.JSONException;

public interface ChatResponseHandler {

    public static interface ResponseListener
    {
        public void onResponse(int retries, ChatMethod method,String response) throws JSONException;
    }
}
