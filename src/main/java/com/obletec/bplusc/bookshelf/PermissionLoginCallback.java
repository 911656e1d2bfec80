package com.obletec.bplusc.bookshelf;

import android.os.Handler;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.login.LoginCallback2;

/**
 * Second login asking for the user's permission; on success the waiting intent or callback runs.
 */
class PermissionLoginCallback extends LoginCallback2
{
    final LoginManager owner;

    PermissionLoginCallback(LoginManager owner)
    {
        this.owner = owner;
    }

    @Override
    public void onLoginResult(String statusCode, Handler callbackHandler)
    {
        // Any status but "0", null included, counts as cancelled.
        if (!"0".equals(statusCode))
        {
            owner.onLoginCancelled();
            return;
        }
        if (owner.pendingIntent != null)
        {
            // The restarted intent no longer carries the permission request.
            owner.pendingIntent.removeExtra("needUserPermission");
            if (CMActivity.getCurrentActivity() != null)
            {
                CMActivity.getCurrentActivity().startActivity(owner.pendingIntent);
            }
            // Cleared even when no activity is in front, so the intent is dropped, not kept. A
            // pending intent wins over the callback.
            owner.pendingIntent = null;
        }
        else if (owner.loginCallback != null)
        {
            owner.loginCallback.refresh();
            owner.loginCallback = null;
        }
    }
}
