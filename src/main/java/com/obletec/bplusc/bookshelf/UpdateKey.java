package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a new login the refused fascicle list request (23) is sent again.
 */
class UpdateKey implements LoginCallback
{
    final LocalBookShelfFascicleList activity;
    final int responseTag;

    UpdateKey(LocalBookShelfFascicleList activity, int responseTag)
    {
        this.activity = activity;
        this.responseTag = responseTag;
    }

    @Override
    public void resendRequest(boolean loginSuccess)
    {
        // Only tag 23 is sent again, and only after a successful login; other tags and failures do
        // nothing.
        if (loginSuccess && responseTag == 23)
        {
            activity.requestFascicles();
        }
    }
}
