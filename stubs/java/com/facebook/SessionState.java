// Stand-in for the Facebook SDK's SessionState (sign-in service): the states a Session goes through.
package com.facebook;

public enum SessionState {
    /**
     * Lacks the SDK's OPENING and OPENED_TOKEN_UPDATED states.
     */
    CREATED, CREATED_TOKEN_LOADED, OPENED, CLOSED_LOGIN_FAILED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED || this == CLOSED_LOGIN_FAILED;
    }
}
