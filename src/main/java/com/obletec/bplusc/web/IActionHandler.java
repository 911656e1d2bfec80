package com.obletec.bplusc.web;

import android.content.Context;
import android.os.Bundle;

import com.obletec.bplusc.login.LoginCallback;

/**
 * A page's answer to a session error: once the login or retry succeeded, {@link #handleAction}
 * runs the page's request again.
 */
public abstract class IActionHandler implements LoginCallback
{
    public abstract void handleAction(Context context, boolean needjump, Bundle args);

    @Override
    public void resendRequest(boolean loginSuccess)
    {
        // A failed login ends here; after success the request reruns with no context and no
        // arguments.
        if (loginSuccess)
        {
            handleAction(null, true, null);
        }
    }
}
