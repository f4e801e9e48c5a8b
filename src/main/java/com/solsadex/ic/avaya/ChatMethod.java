/*
 * Tags each chat service request, so a response listener knows which call a reply belongs to.
 * ApiRequestTask passes the tag back with the body.
 */
package com.solsadex.ic.avaya;

public enum ChatMethod {

    ChatMethodUnkown,
    ChatMethodLogin,
    ChatMethodEscalateMedia,
    ChatMethodHandShake,
    ChatMethodOpen,       
    ChatMethodPoll,       
    ChatMethodCallInitiate,
    ChatMethodSendMessage,
    ChatMethodTypingStarted,
    ChatMethodTypingStopped,
    ChatMethodCallDisconnect,
    ChatMethodClose,
    ChatMethodDisconnectHandShake,    
    ChatMethodLogout,     
    ChatMethodSurveyOptions,
    ChatMethodSurveySubmit,
    
    ChatSaveLoginInternal,
}
