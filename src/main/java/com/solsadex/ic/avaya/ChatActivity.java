/*
 * Runs a guest live-chat conversation: it logs in over REST, escalates to a chat call, then drives
 * a long-polling handshake, connect and open exchange on the server's /meta and
 * /service/csportalchat channels, and renders incoming events as list rows. Every request is an
 * ApiRequestTask given this activity and the shared ChatSession, and onResponse routes each reply
 * by its ChatMethod to one handler, which usually fires the next request. The session's fields,
 * together with the agentJoined and typingSent flags, carry state between handlers. Closing runs
 * the reverse chain: calldisconnect, close, /meta/disconnect, then logout.
 */
package com.solsadex.ic.avaya;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CrashHandler;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the key listener for typing notifications and as the response listener for every
 * ApiRequestTask it starts.
 */
public class ChatActivity extends AppCompatActivity implements View.OnKeyListener, ChatResponseHandler.ResponseListener {

    private ArrayList<ChatMessage> messages;
    private ListView messageList;
    private EditText messageEdit;
    private ImageView sendButton;
    /**
     * Created in setupMessageList with an empty list, and the only store of displayed rows;
     * addMessage appends to it directly.
     */
    private ChatMessageAdapter messageAdapter;
    TextView mdnLabel;
    TextView typingView;
    /**
     * Keeps showRetryDialog from stacking a second retry dialog while one is open; it is reset
     * when Retry is pressed.
     */
    boolean alertShown = false;
    /**
     * Shared with every request task; it holds the ids, flags and counters that later requests
     * read, such as the clientId from the handshake and the call id from the callinitiated event.
     */
    ChatSession session =  new ChatSession();
    /**
     * Progress overlay shown in onCreate; handshake success dismisses it, and so does any failure
     * in the login or escalate steps.
     */
    Dialog progressDialog;
    /**
     * Set the first time an agent's message or a personEntered event enables the input;
     * confirmCloseChat uses it to decide whether to offer the survey.
     */
    boolean agentJoined = false;

    /**
     * Copies the status fields of one response object into the session: "successful" goes through
     * setDisplayName (later compared with "true"/"false"), and advice.timeout, advice.reconnect
     * and advice.interval go to setTimeout, setLastMessage and setRetryLimit. Any error is
     * swallowed, so fields set before the failure keep their new values.
     */
    private void applyResponseStatus(JSONObject response){
        try {
            if (response.has("successful")) {
                session.setDisplayName(response.getString("successful"));
            }
            // Cleared first so that a response without "message" does not leave the previous
            // channel text in place.
            session.setChannel("");
            if (response.has("message")) {
                session.setChannel(response.getString("message"));
            }

            // get("advice") is cast to JSONObject on each access; if advice is not an object, the
            // cast throws and the remaining advice fields are skipped.
            if (response.has("advice")) {
                if(((JSONObject)response.get("advice")).has("timeout")){
                    session.setTimeout(((JSONObject) response.get("advice")).getInt("timeout"));
                }
                if(((JSONObject)response.get("advice")).has("reconnect")){
                    session.setLastMessage(((JSONObject) response.get("advice")).getString("reconnect"));
                }
                if(((JSONObject)response.get("advice")).has("interval")){
                    session.setRetryLimit(((JSONObject) response.get("advice")).getInt("interval"));
                }
            }
        }catch(Exception ignored){}
    }
    /**
     * First step after onCreate's login POST: it reads "success" and "message", and only a success
     * value equal to "true" (case ignored) moves on to escalation. Any other value, or a parse
     * failure, dismisses the progress overlay and the chain stops there.
     */
    private void  handleLoginResponse(String response) {

        try {
            JSONObject responseObject = new JSONObject(response);
            session.setDisplayName(responseObject.getString("success"));
            session.setChannel(responseObject.getString("message"));
            // The flags set next are the LoggedIn baseline that later handlers switch on one at a
            // time.
            if (session.getDisplayName().compareToIgnoreCase("true") == 0) {

                session.setConnected(true);
                session.setPolling(false);
                session.setEscalated(false);
                session.setSurveyEnabled(false);

                session.setState(ChatState.LoggedIn);
                // The escalate reply arrives in handleEscalateResponse.
                sendEscalateMedia();
            } else {
                if(progressDialog != null)
                    progressDialog.dismiss();
            }
        }catch(Exception ignored){
            // Malformed JSON or a missing key ends up here, so the user is not left behind an
            // overlay that cannot be cancelled.
            if(progressDialog != null)
                progressDialog.dismiss();
        }
    }

    /**
     * Stores sessionID via setToken and parses maxchatmesglength into the buffer size; a missing
     * key or a non-numeric length falls into the catch and dismisses the overlay. On success it
     * starts the handshake and, in parallel, a separate record of the chat login.
     */
    private void  handleEscalateResponse(String response){
        try{
            JSONObject responseObject = new JSONObject(response);
            session.setDisplayName(responseObject.getString("success"));
            session.setChannel(responseObject.getString("message"));
            JSONObject data = (JSONObject)responseObject.get("data");
            session.setToken(data.getString("sessionID"));
            // Integer.parseInt of the string value, for example "500" gives 500; a value such as
            // "5a" throws NumberFormatException and is handled by the catch below.
            session.setBufferSize(Integer.parseInt(data.getString("maxchatmesglength")));
            if (session.getDisplayName().compareToIgnoreCase("true") == 0) {


                session.setState( ChatState.EscalateMedia);
                // Handshake body advertising long-polling; nextId supplies the message id, and the
                // reply goes to handleHandshakeResponse.
                String request = String.format(Locale.US,"{ " +
                    "\"version\":\"1.0\"," +
                            " \"minimumVersion\":\"1.0\","+
                            " \"channel\":\"/meta/handshake\","+
                            " \"supportedConnectionTypes\": [\"long-polling\", \"callback-polling\"], "+
                            "\"advice\": {\"timeout\":60000, \"interval\":0}, \"id\":\"%s\" }",session.nextId());

                new ApiRequestTask(this,session,"https://livechat.example/csportal/cometd/handshake" ,request, ChatMethod.ChatMethodHandShake,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // Each field is encoded with CryptoUtil.encode, the JSON built from them is
                // encoded again, and the result becomes a path segment of the URL. The fields read
                // AppGlobals.items.get(0), so that list must be non-empty here.
                String requestUrl = String.format("https://selfcare.example/selfcare2/service/loginprocess/insertAvayaChatInfo/android/%s/",
                        CryptoUtil.encode(String.format(Locale.US,"{\"subsID\": \"%s\"," +
                                "\"circleCode\": \"%s\"," +
                                "\"productType\": \"%s\"," +
                                "\"serviceType\": \"%s\"," +
                                "\"channel\": \"%s\"," +
                                "\"customerCategory\": \"%s\"," +
                                        "\"customerType\": \"%s\"," +
                                        "\"chatHandOver\": \"%s\"}",
                            CryptoUtil.encode(AppGlobals.mdn),
                            CryptoUtil.encode(AppGlobals.items.get(0).getCircle()),
                            CryptoUtil.encode(AppGlobals.items.get(0).getProductType()),
                            CryptoUtil.encode(AppGlobals.items.get(0).getServiceType()),
                            CryptoUtil.encode("appa"),CryptoUtil.encode(""),
                                CryptoUtil.encode("guest"),CryptoUtil.encode("Y"))));
                new ApiRequestTask(this, session, requestUrl,"" , ChatMethod.ChatSaveLoginInternal,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);




            }else{
                if(progressDialog != null)
                    progressDialog.dismiss();
            }
        }catch (Exception e){
            if(progressDialog != null)
                progressDialog.dismiss();
        }

    }

    /**
     * Starts SurveyActivity with the raw survey-options reply and the session as extras, then
     * finishes this activity; a null reply does nothing and the chat screen stays open.
     */
    private void openSurvey(String response){
        if (response!=null){
        try {
            final Intent i = new Intent(ChatActivity.this, SurveyActivity.class);
            i.putExtra("Survey",response);
            i.putExtra("bean",session);
            // The keep-screen-on flag added in onCreate is dropped before leaving.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            startActivity(i);
            finish();
        }catch(Exception ignored){}
        }
    }

    /**
     * Only parses the reply and reads status_desc; the session and UI are not changed, and parse
     * errors are printed or ignored.
     */
    private void handleSaveLoginResponse(String response) {

        if (response!=null){
        try{
        try {
            new JSONObject(response).getString("status_desc");
        } catch (JSONException e) {
            e.printStackTrace();
        }}catch(Exception ignored){}
        }
    }

    /**
     * Reply to the calldisconnect command. It applies status and any piggybacked event, marks the
     * session disconnected, then sends "close", whose reply goes to handleCloseResponse.
     */
    private void  handleCallDisconnectResponse(String response){
        try {
            JSONArray responseArray = new JSONArray(response);
            JSONObject responseObject = (JSONObject) responseArray.get(0);

            // Replies are arrays: with one element it is the status object; with two, element 1 is
            // the status and element 0 may carry a "data" event. Arrays of other lengths skip both
            // branches, but the state changes below still run.
            if (responseArray.length() == 1) {
                applyResponseStatus(responseObject);
            } else if (responseArray.length() == 2) {
                responseObject = (JSONObject) responseArray.get(1);
                applyResponseStatus(responseObject);

                responseObject = (JSONObject) responseArray.get(0);
                if (responseObject.has("data")) {
                    handleChatEvent(responseObject.getString("data"));
                }

            }

            // Escalated stays true and survey is off, so after this point the send button and
            // typing requests are gated off.
            session.setState(ChatState.ChatCallDisconnect);
            session.setConnected(false);
            session.setPolling(false);
            session.setEscalated(true);
            session.setSurveyEnabled(false);

            // The clientId stored from the handshake identifies this client; without it the server
            // cannot match the close to the session.
            String request = String.format(Locale.US,"{\"channel\":\"/service/csportalchat\",\"data\":{\"command\":\"close\"},\"id\":\"%d\",\"clientId\":\"%s\"}",session.nextId(),session.getLoginName());

            new ApiRequestTask(this, session, "https://livechat.example/csportal/cometd",request , ChatMethod.ChatMethodClose,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        } catch (Exception ignored) {

        }


    }

    /**
     * Handles the close reply the same way as the disconnect reply, returns the session to
     * LoggedIn and sends /meta/disconnect; that request is tagged ChatMethodDisconnectHandShake,
     * so its reply lands in handleLogoutResponse.
     */
    private void handleCloseResponse(String response){
        try {
            JSONArray responseArray = new JSONArray(response);
            JSONObject responseObject = (JSONObject) responseArray.get(0);

            if (responseArray.length() == 1) {
                applyResponseStatus(responseObject);
            } else if (responseArray.length() == 2) {
                responseObject = (JSONObject) responseArray.get(1);
                applyResponseStatus(responseObject);

                responseObject = (JSONObject) responseArray.get(0);
                if (responseObject.has("data")) {
                    handleChatEvent(responseObject.getString("data"));
                }

            }

            session.setConnected(false);
            session.setPolling(false);
            session.setEscalated(false);
            session.setSurveyEnabled(false);

            // Back to the state reached right after login; the handshake and open steps would have
            // to run again to chat.
            session.setState( ChatState.LoggedIn);


            String request = String.format(Locale.US, "{\"channel\":\"/meta/disconnect\",\"id\":\"%d\",\"clientId\":\"%s\"}", session.nextId(),session.getLoginName());

            new ApiRequestTask(this, session, "https://livechat.example/csportal/cometd/disconnect",request , ChatMethod.ChatMethodDisconnectHandShake, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        }catch (Exception ignored){

        }


    }

    /**
     * Handles the /meta/disconnect reply and then calls the REST logout endpoint with an empty
     * body; that reply goes to handleLogoutComplete.
     */
    private void handleLogoutResponse(String response){

        try {
            JSONArray responseArray = new JSONArray(response);
            JSONObject responseObject = (JSONObject)responseArray.get(0);
            if(responseArray.length() == 1){
                applyResponseStatus(responseObject);
            }
            else if(responseArray.length() ==2){
                responseObject = (JSONObject)responseArray.get(1);
                applyResponseStatus(responseObject);

                responseObject =(JSONObject)responseArray.get(0);
                if(responseObject.has("data")) {
                    handleChatEvent(responseObject.getString("data"));
                }

            }

            session.setConnected(false);
            session.setPolling(false);
            session.setEscalated(true);
            // This combination of flags is set only on this path in this class.
            session.setSurveyEnabled(true);

            new ApiRequestTask(this, session, "https://livechat.example/csportal/v1/logout","",ChatMethod.ChatMethodLogout,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }catch(Exception ignored){

        }
    }

    /**
     * Final step of the close chain: reads the logout reply, then resets every session field to
     * its logged-out value and clears cookies. The activity itself stays open, because the dialogs
     * that start closing also finish it.
     */
    private void  handleLogoutComplete(String response){
        try{
            JSONObject responseObject = new JSONObject(response);
            session.setDisplayName(responseObject.getString("success"));
            session.setChannel(responseObject.getString("message"));
            // Clearing the clientId and call id means any later command would carry empty ids.
            session.setLoginName("");
            session.setEduId("");
            session.clearCookies();
            // Overwrites the "success" value read above, so later checks for "true" fail until a
            // new login.
            session.setDisplayName("false");
            session.setMethod(ChatMethod.ChatMethodUnkown);
            session.setChannel("");
            session.setConnected(false);
            session.setPolling(false);
            session.setEscalated(false);
            session.setSurveyEnabled(false);
            session.setState(ChatState.LoggedOut);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }catch(Exception ignored){}

    }

    private void handleSendMessageResponse(String response){
    }

    /**
     * Reply to the handshake: it drops the overlay, applies status from element 0 and keeps its
     * clientId for all later commands. On success it starts the long poll and sends "open" without
     * waiting for the poll, so two requests are in flight at once.
     */
    private void handleHandshakeResponse(String response){
        try {
            // Dismissed before parsing, so the overlay goes away even if the handshake reply turns
            // out to be a failure.
            progressDialog.dismiss();
            JSONArray jArray = new JSONArray(response);
            JSONObject responseObject = jArray.getJSONObject(0);
            applyResponseStatus(responseObject);
            // Stored through setLoginName; every later command's "clientId" field reads it back
            // with getLoginName.
            session.setLoginName(responseObject.getString("clientId"));

            if (session.getDisplayName().compareToIgnoreCase("true") == 0) {


                // First /meta/connect; each poll reply re-issues this request in
                // handlePollResponse, which keeps the loop going.
                String request = String.format(Locale.US,"{ " +
                        "\"channel\":\"/meta/connect\"," +
                        " \"connectionType\":\"long-polling\"," +
                        "" +
                        " \"advice\":{ \"timeout\":30000   }," +
                        " \"id\":\"%d\", \"clientId\":\"%s\"}",session.nextId(),session.getLoginName());

                new ApiRequestTask(this, session, "https://livechat.example/csportal/cometd/connect",request , ChatMethod.ChatMethodPoll,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);





                Date date= Calendar.getInstance().getTime();


                session.setConnected(true);
                session.setPolling(true);
                session.setEscalated(false);
                session.setSurveyEnabled(false);

                session.setState(ChatState.ChatHandshake);
                 // Sends "open" with the device time in epoch milliseconds from Date.getTime, for
                 // example 1700000000000 is formatted with %d as is.
                 request = String.format(Locale.US,"{" +
                        " \"channel\":\"/service/csportalchat\","+
                         " \"data\": {\"command\":\"open\", \"time\":\"%d\", \"timezoneoffset\":\"-330\"}," +
                         " \"id\":\"%d\", \"clientId\":\"%s\"}",date.getTime(),session.nextId(),session.getLoginName());
                new ApiRequestTask(this, session, "https://livechat.example/csportal/cometd",request , ChatMethod.ChatMethodOpen,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);




            }
        }catch(Exception ignored){}
    }
    /**
     * Reply to "open": it applies status and any piggybacked event, and on success marks the
     * session opened and sends "callinitiate", whose reply goes to handleCallInitiateResponse.
     */
    private void  handleOpenResponse(String response){

        try {


            JSONArray responseArray = new JSONArray(response);
            JSONObject responseObject = responseArray.getJSONObject(0);


            if(responseArray.length() == 1){
                applyResponseStatus(responseObject);
            }
            else if(responseArray.length() ==2){
                responseObject = (JSONObject)responseArray.get(1);
                applyResponseStatus(responseObject);

                responseObject =(JSONObject)responseArray.get(0);
                if(responseObject.has("data")) {
                    handleChatEvent(responseObject.getString("data"));
                }

            }

            // getDisplayName holds the "successful" flag copied by applyResponseStatus; any value
            // other than "true" leaves the chain stalled here without a message.
            if (session.getDisplayName().compareToIgnoreCase("true") == 0) {



                session.setConnected(true);
                session.setPolling(true);
                session.setEscalated(true);
                session.setSurveyEnabled(false);

                session.setState(ChatState.ChatSessionOpened);

                String request = String.format(Locale.US,"{" +
                        " \"channel\":\"/service/csportalchat\","+
                        " \"data\": {\"command\":\"callinitiate\"}," +
                        " \"id\":\"%d\", \"clientId\":\"%s\"}",session.nextId(),session.getLoginName());


                new ApiRequestTask(this, session, "https://livechat.example/csportal/cometd",request , ChatMethod.ChatMethodCallInitiate,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }

        }catch (Exception ignored){

        }
    }

    /**
     * True once a typing-started command has gone out and no stop has followed; onKey uses it to
     * avoid repeating the start, and the text watcher uses it to schedule a stop when the field
     * becomes blank.
     */
    private boolean typingSent = false;

    /**
     * Replaced on every scheduleTypingStop call, because a cancelled java.util.Timer cannot accept
     * new tasks.
     */
    Timer typingTimer = new Timer();

    /**
     * Created on the thread that builds the activity, so posted runnables run there and not on the
     * timer's background thread.
     */
    final Handler handler = new Handler();

    /**
     * Sends typingstate 0 for the current call id and clears typingSent, so the next keystroke
     * sends a fresh start.
     */
    private void sendTypingStopped() {

        String request = String.format(Locale.US,"{\"channel\":\"/service/csportalchat\",\"data\":{\"command\":\"typing\",\"callid\":\"%s\",\"typingstate\":\"0\"},\"id\":\"%d\",\"clientId\":\"%s\"}",
                session.getEduId(),session.nextId(),session.getLoginName());
        new ApiRequestTask(this, session, "https://livechat.example/csportal/cometd",request , ChatMethod.ChatMethodTypingStopped,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        typingSent = false;
    }
    /**
     * Wrapper so the timer can hand the stop to the handler instead of calling it from the timer
     * thread.
     */
    final Runnable stopTypingTask = new Runnable() {
        @Override
        public void run() {
            sendTypingStopped();
        }
    };


    /**
     * Last step of the opening chain: it applies the reply and sets surveyEnabled true, which is
     * the flag the send button, the key listener and the text watcher check before sending
     * anything.
     */
    private void  handleCallInitiateResponse(String response){

        try {

            JSONArray responseArray = new JSONArray(response);
            JSONObject object = responseArray.getJSONObject(0);


            // Unlike the other handlers, with two elements the event in element 0 is handled
            // before the status in element 1 is applied.
            if(responseArray.length() == 1){
                applyResponseStatus(object);
            }
            else if(responseArray.length() ==2){
                if(object.has("data")){
                    handleChatEvent(object.getString("data"));
                }
                applyResponseStatus(responseArray.getJSONObject(1));
            }

            session.setConnected(true);
            session.setPolling(true);
            session.setEscalated(true);
            session.setSurveyEnabled(true);

            session.setState( ChatState.ChatCallInitiated);
        }catch (Exception ignored){}
    }

    /**
     * Builds the escalation request from session fields set in onCreate (the phone value as the
     * question, the label as the display name) and the first AppGlobals item; values are inserted
     * with %s without JSON escaping.
     */
    private void sendEscalateMedia(){

        String request = String.format(Locale.US, "{ \"mediatype\": \"LiveChat\", \"calltype\": \"chatter\", \"question\": \"%s\",  \"displayname\" : \"%s\", \"sendemailto\": \"%s\", \"sendtranscript\": false, \"eduvalues\": { \"mdn\": \"%s\", \"productType\": \"%s\", \"serviceType\": \"%s\", \"circle\": \"%s\"}}"
                ,session.getPhone(),session.getLabel(),
                session.getRegion(),
                AppGlobals.mdn,
                AppGlobals.items.get(0).getProductType(),
                AppGlobals.items.get(0).getServiceType(),
                AppGlobals.items.get(0).getCircle());
        new ApiRequestTask(this, session, "https://livechat.example/csportal/v1/escalatemedia",request , ChatMethod.ChatMethodEscalateMedia,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);




    }

    /**
     * Handles one long-poll reply: every element with "data" is rendered as a chat event, and
     * other elements with "advice" update the session status. Unless the status flag reads
     * "false", the next /meta/connect is sent right away, which keeps exactly one poll loop going.
     */
    private void handlePollResponse(String response){

        try {
            JSONArray jArray = new JSONArray(response);
            JSONObject jObject = jArray.getJSONObject(0);
            // The element read before the loop is overwritten on the first pass; the call still
            // throws on an empty array, which leads to the JSONException branch below.
            for (int args = 0; args < jArray.length(); args++) {
                jObject = (JSONObject) jArray.get(args);

                if (jObject.has("data")) {
                    handleChatEvent(jObject.getString("data"));
                }else if (jObject.has("advice")){
                    applyResponseStatus(jObject);
                }
            }

            // A "false" flag with reconnect advice "handshake" means the server dropped the
            // session: an error dialog is shown and the input is locked with a red notice.
            if(session.getDisplayName().compareToIgnoreCase("false") == 0 &&
                    session.getLastMessage().compareToIgnoreCase("handshake") == 0){

                showErrorDialog("Chat session Expired","Ok");
                restoreInputMode();
                messageEdit.setTextColor(getResources().getColor(R.color.red));
                messageEdit.setText("Chat Session Expired.");
                messageEdit.setEnabled(false);
                sendButton.setEnabled(false);

            }
            // A "false" flag stops polling in either case; no further connect is sent from here.
            if (session.getDisplayName().compareToIgnoreCase("false") == 0) {

                }else{
                String request = String.format(Locale.US,"{ " +
                        "\"channel\":\"/meta/connect\"," +
                        " \"connectionType\":\"long-polling\"," +
                        "" +
                        " \"advice\":{ \"timeout\":30000   }," +
                        " \"id\":\"%d\", \"clientId\":\"%s\"}",session.nextId(),session.getLoginName());
                new ApiRequestTask(this, session, "https://livechat.example/csportal/cometd/connect", request, ChatMethod.ChatMethodPoll,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }catch(Exception e){
            // A reply that is not a valid JSON array is treated as an expired session, with the
            // same lockout as above.
            if(e instanceof JSONException){
                showErrorDialog("Chat session Expired","Ok");
                restoreInputMode();
                messageEdit.setTextColor(getResources().getColor(R.color.red));
                messageEdit.setText("Chat Session Expired.");
                messageEdit.setEnabled(false);
                sendButton.setEnabled(false);

            }else if(e instanceof NullPointerException){

                // Any other failure (null reply or a missing view state) offers a retry, which
                // re-issues the poll from showRetryDialog.
                showRetryDialog("Internet Connection seems to be Disconnected...");
                typingView.setVisibility(View.GONE);

            }else {
                showRetryDialog("Internet Connection seems to be Disconnected...");
                typingView.setVisibility(View.GONE);

            }


        }


    }
    /**
     * Its reply goes to openSurvey, which opens the survey screen.
     */
    private void requestSurveyOptions() {
        new ApiRequestTask(this, session, "https://livechat.example/csportal/v1/getsurveyoptions","" , ChatMethod.ChatMethodSurveyOptions,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Renders one event from a "data" string. Message events other than typingstatus and
     * callWrapped become list rows; typingstatus events show or hide the indicator; callinitiated
     * stores the call id; callDisconnected and callWrapped lock the input. Any missing key or bad
     * JSON aborts the rest silently.
     */
    private void  handleChatEvent(String json){

        try {
            JSONObject message = new JSONObject(json);


            // The event checks below still run after this branch, so one event can both add a row
            // and change call state.
            if (message.has("chatmesg") && message.getString("event").compareToIgnoreCase("typingstatus") != 0 && message.getString("event").compareToIgnoreCase("callWrapped") != 0) {
                // The first personEntered event or agent message unlocks the input; the isEnabled
                // check makes this a one-time switch, so agentJoined is set only when the input
                // changes from disabled to enabled.
                if (message.getString("event").compareToIgnoreCase("personEntered") == 0 ||
                        (((JSONObject) message.get("chatmesg")).getString("userType").compareToIgnoreCase("agent") == 0)){
                    if(!messageEdit.isEnabled()){
                        messageEdit.setHint("Type to compose Message...");
                        messageEdit.setHintTextColor(getResources().getColor(R.color.green));

                        messageEdit.setEnabled(true);
                        sendButton.setEnabled(true);
                        agentJoined = true;
                    }
                }
                // A "url" of five or more characters is shown instead of the message text, for
                // example a four-character url falls through to the message branches below.
                if (((JSONObject) message.get("chatmesg")).getString("url").length() >= 5) {

                    if (((JSONObject) message.get("chatmesg")).getString("userType").compareToIgnoreCase("system") == 0) {
                        CharSequence concat = TextUtils.concat(buildStyledText("Northwind Live Chat" + " : ", Color.BLACK), new SpannableStringBuilder(((JSONObject) message.get("chatmesg")).getString("url")));
                        addRemoteMessage(concat);
                    } else {

                        // Non-system url entries have their HTML stripped and are added as local
                        // rows.
                        addLocalMessage(Html.fromHtml(((JSONObject) message.get("chatmesg")).getString("url")).toString());
                    }
                } else if (((JSONObject) message.get("chatmesg")).getString("userType").compareToIgnoreCase("system") == 0) {
                    // System messages get a bold black label followed by the plain-text message.
                    CharSequence concat = TextUtils.concat(buildStyledText("Northwind Live Chat" + " : ", Color.BLACK), toPlainText(((JSONObject) message.get("chatmesg")).getString("message")));
                    addRemoteMessage(concat);
                } else if (((JSONObject) message.get("chatmesg")).getString("userType").compareToIgnoreCase("agent") == 0) {
                    CharSequence concat = TextUtils.concat(buildStyledText(((JSONObject) message.get("chatmesg")).getString("userName") + " : ", Color.BLUE), toPlainText(((JSONObject) message.get("chatmesg")).getString("message")));
                    addRemoteMessage(concat);
                } else {
                    addLocalMessage(Html.fromHtml(toPlainText(((JSONObject) message.get("chatmesg")).getString("message"))).toString());
                }

            } else if (message.getString("event").compareToIgnoreCase("typingstatus") == 0 && message.has("urlparams")) {
                // Typing status "1" with a phrase longer than two characters shows the indicator
                // using the phrase as the name; any other typing status hides it.
                if (message.getString("urlparams").compareToIgnoreCase("1") == 0) {
                    if (message.getString("phrase").length() > 2) {
                        showTypingIndicator(message.getString("phrase"));

                    }
                } else {
                    if (message.getString("phrase").length() >= 0) {
                        hideTypingIndicator();
                    }
                }

            }
                // The call id saved here is the "callid" used by typing, chatsend and
                // calldisconnect commands; until it arrives those commands carry the session's
                // earlier value.
                if (message.getString("event").compareToIgnoreCase("callinitiated") == 0) {
                    session.setEduId(message.getString("callid"));
                }

                // Checked on every event, including callWrapped, which skips the row-rendering
                // branch above.
                if(message.getString("event").compareToIgnoreCase("callDisconnected") == 0
                        || message.getString("event").compareToIgnoreCase("callWrapped") == 0
                        ){
                    restoreInputMode();
                    messageEdit.setTextColor(getResources().getColor(R.color.red));
                    messageEdit.setText("Chat Disconnected.");
                    messageEdit.setEnabled(false);
                    sendButton.setEnabled(false);

                }

        }catch(Exception ignored){}
    }
    // Replaces inline image tags by their alt text, then strips the remaining HTML
    private String toPlainText(String text) {
        // Loops until no tag of the form <img src=' is left. Each tag, up to its first '>', is
        // replaced by its alt text; a tag without alt reuses the alt text of the previous tag, or
        // "" if none came before. For example "Hi <img src='a.png' alt=':)'> there" becomes "Hi :)
        // there" before the HTML is stripped.
        String html = text;
        String imgTag = null;
        String imgStr = "";
        while (html.contains("<img src='")) {
            int imgPos = html.indexOf("<img src='");
            // The end is searched from the tag's start, so an earlier '>' in the text is not taken
            // as the end.
            int endPos = html.indexOf(">", imgPos);
            imgTag = html.substring(imgPos, endPos + 1);
            if (imgTag.contains("alt='")) {
                int altPos = imgTag.indexOf("alt='") + 5;
                imgStr = imgTag.substring(altPos, imgTag.indexOf("'", altPos));
            }
            // String.replace changes every copy of the same tag at once, so repeated identical
            // images cost one pass.
            html = html.replace(imgTag, imgStr);
        }

        // Html.fromHtml drops the remaining markup and decodes entities; toString discards any
        // spans.
        return (Html.fromHtml(html).toString());
    }

    /**
     * Also resets the background to the non-typing drawable so the next show starts from a known
     * look.
     */
    private void hideTypingIndicator(){
        typingView.setVisibility(View.GONE);
        typingView.setBackgroundResource(R.drawable.user_details_bg);
    }

    /**
     * Restarts a 5000 ms countdown after which typing-stopped is sent, so steady typing keeps
     * pushing the stop back and only a 5-second pause sends it.
     */
    private void scheduleTypingStop(){
        typingTimer.cancel();
        typingTimer = new Timer();
        // The task runs on the timer's own thread and only posts to the handler, so the request is
        // built on the handler's thread.
        typingTimer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                    // post a runnable to the handler
                    handler.post(stopTypingTask);

            }
        }, 5000);
    }

    /**
     * The phrase from the event is followed by the TypingStatusTrue string resource, for example
     * the phrase plus that text on the one indicator line.
     */
    private void showTypingIndicator(String agentname) {


        typingView.setVisibility(View.VISIBLE);
        typingView.setText(String.format("%s%s",agentname, getString(R.string.TypingStatusTrue)));
        typingView.setBackgroundResource(R.drawable.user_typing_bg);
    }


    /**
     * Selects the last row so the list shows the newest message.
     */
    private void scrollToBottom() {
        messageList.setSelection(messageList.getCount() - 1);
    }

    /**
     * Must run before the login request in onCreate so the adapter exists when the first event is
     * rendered.
     */
    private void setupMessageList() {
        // setup the adapter
        messages = new ArrayList<>();
        messageAdapter = new ChatMessageAdapter(this, new ArrayList<ChatMessage>());
        messageList.setAdapter(messageAdapter);
    }



    /**
     * Reports only whether the system has an active network at all, not whether it can reach the
     * chat server.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }



    /**
     * Bold and colour spans cover exactly the given text, so the message concatenated after it in
     * handleChatEvent keeps the default style.
     */
    SpannableStringBuilder buildStyledText(String string, int colour) {
        SpannableStringBuilder spanString = new SpannableStringBuilder(string);
        spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(colour), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Records the method on the session, then dispatches to the handler for that method; the
     * typing started and stopped methods have no branch here, so their replies only update the
     * session's method.
     */
    @Override
    public void onResponse(int requestId, ChatMethod method, String response) {
        session.setMethod(method);

        if(method == ChatMethod.ChatMethodLogin){
            handleLoginResponse(response);
        }else if(method == ChatMethod.ChatMethodEscalateMedia){
            handleEscalateResponse(response);
        }else if(method == ChatMethod.ChatMethodCallDisconnect){
            handleCallDisconnectResponse(response);
        }else if(method == ChatMethod.ChatMethodClose){
            handleCloseResponse(response);
        }else if(method == ChatMethod.ChatMethodDisconnectHandShake){
            handleLogoutResponse(response);
        }else if(method == ChatMethod.ChatMethodLogout){
            handleLogoutComplete(response);
        }else if(method == ChatMethod.ChatMethodHandShake){
            handleHandshakeResponse(response);
        }else if(method == ChatMethod.ChatMethodOpen){
            handleOpenResponse(response);
        }else if(method == ChatMethod.ChatMethodCallInitiate){
            handleCallInitiateResponse(response);
        }else if(method == ChatMethod.ChatMethodPoll){
            handlePollResponse(response);
        }else if(method == ChatMethod.ChatMethodSurveyOptions){
            openSurvey(response);
        }else if(method == ChatMethod.ChatSaveLoginInternal){
            handleSaveLoginResponse(response);
        }else if (method == ChatMethod.ChatMethodSendMessage){
            handleSendMessageResponse(response);
        }

    }

    /**
     * Every rendered row goes through here: append to the adapter, refresh the list, then scroll
     * to the new last row.
     */
    public void addMessage(ChatMessage chatMessage) {
        messageAdapter.addMessage(chatMessage);
        messageAdapter.notifyDataSetChanged();
        scrollToBottom();
    }

    /**
     * Empty or null text is dropped; apart from that it differs from addLocalMessage only in the
     * value passed to setIncoming.
     */
    public void addRemoteMessage(CharSequence message) {
        if (!TextUtils.isEmpty(message)) {
            ChatMessage cMessage = new ChatMessage();
            cMessage.setTimestamp(122);
            cMessage.setText(message);
            cMessage.setIncoming(false);
            addMessage(cMessage);
        }
    }


    /**
     * Modal dialog: Retry re-checks the network and re-sends /meta/connect to resume polling,
     * while Close Chat leaves the activity without sending any close commands.
     */
    void showRetryDialog(String message) {
        if (!alertShown) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(message);

            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // Cleared before the network check so that the nested call below can show a
                    // new dialog.
                    alertShown = false;
                    if(isNetworkAvailable()){
                        String request = String.format(Locale.US,"{ " +
                                "\"channel\":\"/meta/connect\"," +
                                " \"connectionType\":\"long-polling\"," +
                                "" +
                                " \"advice\":{ \"timeout\":30000   }," +
                                " \"id\":\"%d\", \"clientId\":\"%s\"}",session.nextId(),session.getLoginName());
                        new ApiRequestTask(ChatActivity.this, session, "https://livechat.example/csportal/cometd/connect",request , ChatMethod.ChatMethodPoll,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }else{
                        // With still no network the dialog simply reappears, so the user stays in
                        // this loop until the network returns or Close Chat is chosen.
                        showRetryDialog("Internet Connection seems to be Disconnected...");
                    }

                }
            })
                    .setNegativeButton("Close Chat", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            ChatActivity.this.finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            // Set after show, and reset only by Retry; Close Chat finishes the activity instead.
            alertShown = true;
        }
    }

    /**
     * Non-cancellable notice whose single button (labelled by action) leads into confirmCloseChat,
     * so the only way out is through the close-chat prompt.
     */
    void showErrorDialog(String message, final String action){
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ChatActivity.this);
        dlgAlert.setMessage(message);
        dlgAlert.setCancelable(false);
        dlgAlert.create();
        dlgAlert.setNegativeButton(action, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The survey or plain close choice in confirmCloseChat depends on agentJoined at
                // this point.
                confirmCloseChat();
            }
        });
        dlgAlert.show();
    }



    /**
     * Empty or null text is dropped; the row is added with setIncoming(true).
     */
    public void addLocalMessage(CharSequence message) {
        if (!TextUtils.isEmpty(message)) {
            ChatMessage cMessage = new ChatMessage();
            cMessage.setTimestamp(122);
            cMessage.setText(message);
            cMessage.setIncoming(true);
            addMessage(cMessage);
        }
    }

    /**
     * Hides the soft keyboard when the input is locked after an expiry or disconnect.
     */
    public void restoreInputMode() {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }



    /**
     * Builds the close prompt. If an agent has joined, Yes sends calldisconnect and asks for
     * survey options (only when a network is present), No sends calldisconnect and finishes, and
     * Cancel keeps chatting. Otherwise Yes sends calldisconnect when a network is present and
     * finishes either way, and No keeps chatting.
     */
    void confirmCloseChat()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChatActivity.this);
        String message;

        if (agentJoined){
            message = "You just interacted with our live chat agent, would you like to spare few minutes to provide quick feedback on the interaction?";
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("Yes",new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // Without a network the user only sees a notice and stays in the chat,
                            // so no close is sent and the survey is not requested.
                            if (isNetworkAvailable()) {
                                dialog.cancel();
                                String request = String.format(Locale.US,"{\"channel\":\"/service/csportalchat\",\"data\":{\"command\":\"calldisconnect\",\"callid\":\"%s\"},\"id\":\"%d\",\"clientId\":\"%s\"}",
                                        session.getEduId(), session.nextId(),session.getLoginName());
                                new ApiRequestTask(ChatActivity.this, session, "https://livechat.example/csportal/cometd",request , ChatMethod.ChatMethodCallDisconnect,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                // The activity is not finished here; openSurvey finishes it once
                                // the survey-options reply arrives.
                                requestSurveyOptions();

                            }else{
                                AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
                                builder.setMessage(R.string.no_internet_message)
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            String request = String.format(Locale.US,"{\"channel\":\"/service/csportalchat\",\"data\":{\"command\":\"calldisconnect\",\"callid\":\"%s\"},\"id\":\"%d\",\"clientId\":\"%s\"}",
                                    session.getEduId(), session.nextId(),session.getLoginName());
                            // The disconnect is sent without a network check; whatever reply
                            // arrives after finish still runs through onResponse.
                            new ApiRequestTask(ChatActivity.this, session, "https://livechat.example/csportal/cometd",request,ChatMethod.ChatMethodCallDisconnect,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            finish();

                        }
                    }                    )
            .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        } else
        {
            message = "Your chat session will be closed. Are you sure?";
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton ("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // Without a network the call is not disconnected on the server, but
                            // the activity still closes.
                            if (isNetworkAvailable()) {
                                String request = String.format(Locale.US,"{\"channel\":\"/service/csportalchat\",\"data\":{\"command\":\"calldisconnect\",\"callid\":\"%s\"},\"id\":\"%d\",\"clientId\":\"%s\"}",
                                        session.getEduId(), session.nextId(),session.getLoginName());
                                new ApiRequestTask(ChatActivity.this, session,  "https://livechat.example/csportal/cometd",request,ChatMethod.ChatMethodCallDisconnect,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        }
        alertDialogBuilder.setMessage(message);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The back key always goes through the confirmation prompt instead of leaving at once.
     */
    @Override
    public void onBackPressed() {
        confirmCloseChat();
    }

    /**
     * Wires up the views and listeners, shows the progress overlay and sends the guest login,
     * which starts the chain handled in onResponse.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_chat);
        // Keeps the screen awake during the chat; each exit path in this class clears the flag
        // before leaving.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Replaces the process-wide default handler, so uncaught exceptions on every thread go to
        // CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));


        messageEdit = (EditText) findViewById(R.id.messageEdit);
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit that leaves non-blank text sends typing state 1 and restarts the stop
                // timer, so fast typing sends one start per keystroke. This path does not check
                // surveyEnabled, unlike the blank-text branch below.
                if(!TextUtils.isEmpty(editable.toString()) && editable.toString().trim().length() >= 1){
                    typingSent = true;

                    String request = String.format(Locale.US,"{\"channel\":\"/service/csportalchat\",\"data\":{\"command\":\"typing\",\"callid\":\"%s\",\"typingstate\":\"1\"},\"id\":\"%d\",\"clientId\":\"%s\"}",
                            session.getEduId(),session.nextId(),session.getLoginName());
                    new ApiRequestTask(ChatActivity.this, session, "https://livechat.example/csportal/cometd",request,ChatMethod.ChatMethodTypingStarted,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    scheduleTypingStop();
                }else if (editable.toString().trim().length() == 0 && typingSent == true && session.getSurveyEnabled()){
                    scheduleTypingStop();
                }
            }
        });
        mdnLabel = (TextView)findViewById(R.id.txtLivechatMdn);
        typingView =  (TextView)findViewById(R.id.txt_typingchat);
        typingView.setVisibility(View.GONE);

        // The segment colour picks both the header background and, through getTextColorMap, its
        // text colour; without it the "default" entries of the two maps are used.
        if(AppGlobals.items.get(0).getSegColor() != null){
            mdnLabel.setBackgroundColor(Color.parseColor(AppGlobals.items.get(0).getSegColor()));
            mdnLabel.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get(AppGlobals.items.get(0).getSegColor())));
        }else{
            mdnLabel.setBackgroundColor(Color.parseColor(AppGlobals.getColorMap().get("default")));
            mdnLabel.setTextColor(Color.parseColor(AppGlobals.getTextColorMap().get("default")));
        }

        messageList = (ListView) findViewById(R.id.messagesContainer);
        sendButton = (ImageView)findViewById(R.id.chatSendButton);
        sendButton.setEnabled(false);

        mdnLabel.setText(AppGlobals.profileName + " | " + AppGlobals.mdn);

        // When the first word of the profile name is shorter than 3 characters, every space is
        // removed, for example "Jo Ann" becomes "JoAnn". This happens after the header text is
        // set, so only the session label and later uses see the joined form.
        if (AppGlobals.profileName.split(" ")[0].length() < 3){
            AppGlobals.profileName = AppGlobals.profileName.replace(" ","");
        }

        // The email value is the login username, and the phone value becomes the escalation
        // question in sendEscalateMedia.
        session.setEmail("Guest");
        session.setLabel(AppGlobals.profileName);
        session.setPhone("Hi");

        // send the typed message when the send button is clicked
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sending is allowed only after callinitiate has succeeded and set surveyEnabled;
                // until then a tap does nothing.
                if (session.getSurveyEnabled() == true){
                String msg = messageEdit.getText().toString();


                // Backslashes are doubled first, so the backslashes added before quotes next are
                // not doubled again; for example a"b\c becomes a\"b\\c.
                if(msg.contains("\\")){
                        msg = msg.replace("\\", "\\\\");
                    }
                    // quoteReplacement keeps replaceAll from treating the backslash in the
                    // replacement as an escape, so each quote becomes a backslash and a quote.
                    msg = msg.replaceAll("\"",java.util.regex.Matcher.quoteReplacement("\\\""));
                    // Control characters become JSON escapes so the message stays on one line
                    // inside the request string.
                    msg = msg.replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");

                    String request = String.format(Locale.US,"{\"channel\":\"/service/csportalchat\",\"data\":{\"command\":\"chatsend\",\"callid\":\"%s\",\"message\":\"%s\"},\"id\":\"%d\",\"clientId\":\"%s\"}",
                            session.getEduId(),msg, session.nextId(),session.getLoginName());
                    new ApiRequestTask(ChatActivity.this, session, "https://livechat.example/csportal/cometd",request,ChatMethod.ChatMethodSendMessage,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    messageEdit.setText("");
                }

            }
        });


        // Untitled, transparent and non-cancellable, so the user cannot dismiss it while login,
        // escalation and handshake are in progress.
        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progress_dialog_layout);
        progressDialog.setCancelable(false);
        progressDialog.show();

        setupMessageList();

        // Guest login body; the username comes from the session email set just above.
        String body = String.format(Locale.US,"{" +
                "\"userrole\": \"guest\"," +
                "\"username\": \"%s\"," +
                "\"language\": \"en\"," +
                "\"tenant\": \"DefaultTenant\"}",session.getEmail());

        // Its reply arrives in handleLoginResponse.
        new ApiRequestTask(this,session,"https://livechat.example/csportal/v1/login", body, ChatMethod.ChatMethodLogin,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends typing-started once per burst: the first key-down while the call is active sends state
     * 1, and later key-downs only push back the stop timer until sendTypingStopped clears
     * typingSent.
     */
    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {

        if(keyEvent.getAction() == KeyEvent.ACTION_DOWN && session.getSurveyEnabled() && typingSent == false){
            typingSent = true;

            String request = String.format(Locale.US,"{\"channel\":\"/service/csportalchat\",\"data\":{\"command\":\"typing\",\"callid\":\"%s\",\"typingstate\":\"1\"},\"id\":\"%d\",\"clientId\":\"%s\"}",
                    session.getEduId(),session.nextId(),session.getLoginName());
            new ApiRequestTask(ChatActivity.this, session, "https://livechat.example/csportal/cometd",request,ChatMethod.ChatMethodTypingStarted, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            scheduleTypingStop();
        }else {
            if(typingSent == true && session.getSurveyEnabled() && keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                scheduleTypingStop();
        }

        // Returning false lets the key event reach the view, so the character is still typed.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The settings item is consumed and does nothing here; other items go to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onStart() {
        super.onStart();





    }
}
