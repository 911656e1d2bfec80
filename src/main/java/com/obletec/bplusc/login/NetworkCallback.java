package com.obletec.bplusc.login;

/**
 * Session-error callback of a screen that retries its request once the connection works again:
 * a successful re-login or retry runs {@link #onNetworkRetry()}.
 */
public abstract class NetworkCallback implements LoginCallback
{
    public abstract void onNetworkRetry();

    @Override
    public void resendRequest(boolean loginSuccess)
    {
        // A failed or cancelled login leaves the request unsent. onNetworkRetry runs only on
        // success.
        if (loginSuccess)
        {
            onNetworkRetry();
        }
    }
}
