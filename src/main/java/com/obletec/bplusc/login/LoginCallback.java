package com.obletec.bplusc.login;

/**
 * Told after a session error was answered by logging in again: the interrupted request is sent
 * again when the login succeeded.
 */
public interface LoginCallback {
    /**
     * false means the login failed. The implementations here then send nothing.
     */
    void resendRequest(boolean loginSuccess);
}
