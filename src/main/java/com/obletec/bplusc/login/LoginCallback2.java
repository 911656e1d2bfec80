package com.obletec.bplusc.login;

import android.os.Handler;

/**
 * What to do once the user is logged in: {@link #execute()} runs the gated action, and
 * {@link #onLoginResult(String, Handler)} hears the login's status code. A continuation overrides
 * the steps it needs.
 */
public abstract class LoginCallback2 {

    /** Runs the action that needed a login. */
    public void execute() {
    }

    /** The login finished with the given status code ("0" is success). */
    public void onLoginResult(String statusCode, Handler callbackHandler) {
    }

    /** The user left the login without logging in. */
    public void onCancel() {
    }
}
