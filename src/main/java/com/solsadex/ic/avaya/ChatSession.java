/*
 * Serializable state for one chat: user identity, contact details, flags, the server's cookies and
 * a request counter. ApiRequestTask reads the cookies to build each request's Cookie header and
 * adds new Set-Cookie values after each reply. Activities receive the session as an intent extra,
 * so each activity works on whatever instance it deserializes.
 */
package com.solsadex.ic.avaya;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatSession implements Serializable {

    private ChatState state = ChatState.Unknown;
    private String eduId = "";
    private String loginName = "";
    private String displayName = "";
    private String channel = "";
    /**
     * Newest first; entries are the raw Set-Cookie header values, including their attributes.
     */
    private List<String> cookies = new ArrayList<String>();
    private String email = "";
    private String phone = "";
    /**
     * Read by the survey submit code and passed to String.format.
     */
    private int bufferSize = 1024;
    private String region = "";
    private String token;
    private Integer retryLimit = 0;
    private String lastMessage = "";
    private ChatMethod method = ChatMethod.ChatMethodUnkown;
    private Integer timeout = 30000;
    private String label = "";
    private boolean connected = false;
    private boolean polling = false;
    private boolean escalated = false;
    private boolean surveyEnabled = false;
    /**
     * Static, so it is shared by every session in the process and is not part of the serialized
     * state.
     */
    static int counter = 0;

    public void setMethod(ChatMethod inMethod) {

        method = inMethod;

    }

    public void setBufferSize(int inBufferSize) {
        bufferSize = inBufferSize;
    }

    public void setState(ChatState inState) {
        state = inState;
    }

    /**
     * A null limit is stored as 0.
     */
    public void setRetryLimit(Integer inRetry) {

        retryLimit = inRetry;

        if (null == retryLimit)
            retryLimit = 0;
    }

    public void setToken(String inToken) {
        token = inToken;
    }

    /**
     * Puts each new value at the front. An exact duplicate string is skipped, but a cookie whose
     * text differs, such as a new value for the same name, becomes a separate entry.
     */
    public void addCookies(List<String> inCookies) {
        for (String cookie : inCookies) {
            if (-1 == cookies.indexOf(cookie)) {
                cookies.add(0,cookie);
            }
        }

    }

    public void setConnected(boolean inConnected) {
        connected = inConnected;

    }

    public boolean getSurveyEnabled() {
        return surveyEnabled;
    }

    public String getLabel() {
        return label;
    }

    public void setTimeout(Integer timeoutValue) {
        timeout = timeoutValue;
    }

    public void setLabel(String inLabel) {

        label = inLabel;
    }

    public void setPolling(boolean inPolling) {
        polling = inPolling;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String inEmail) {
        email = inEmail;
    }

    public void setEscalated(boolean inEscalated) {
        escalated = inEscalated;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String inPhone) {
        phone = inPhone;
    }

    public void setSurveyEnabled(boolean enabled) {
        surveyEnabled = enabled;
    }

    public String getRegion() {
        return region;
    }

    public void setLoginName(String name) {
        loginName = name;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setEduId(String id) {
        eduId = id;
    }

    public String getEduId() {
        return eduId;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    /**
     * Pre-increments the shared counter, so the first call in a process returns 1 and each later
     * call returns one more.
     */
    public int nextId() {
        return ++counter;
    }

    public void setChannel(String inChannel) {
        channel = inChannel;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setLastMessage(String message) {
        lastMessage = message;
    }

    public void clearCookies() {
        cookies.clear();
    }

    /**
     * Returns the stored list itself, so callers that change it change the session.
     */
    public List<String> getCookies() {
        return cookies;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public String getLastMessage() {
        return lastMessage;
    }

}
