/*
 * Stages a chat moves through, from login to a closed survey.
 */
package com.solsadex.ic.avaya;

public enum ChatState {

    Unknown,
    LoggedIn,
    LoggedOut,
    EscalateMedia,
    ChatHandshake,
    ChatSessionOpened,
    ChatCallInitiated,
    ChatCallDisconnect,
    SurveyStarted,
    SurveyClosed,
}
