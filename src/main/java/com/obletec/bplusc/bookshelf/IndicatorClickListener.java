package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After the token was renewed the fascicle list is asked for again.
 */
class IndicatorClickListener implements LoginCallback
{
    final LocalBookShelfFascicleList activity;

    IndicatorClickListener(LocalBookShelfFascicleList activity)
    {
        this.activity = activity;
    }

    @Override
    public void resendRequest(boolean loginSuccess)
    {
        // After a failed renewal the fascicle list is not requested again.
        if (loginSuccess)
        {
            activity.requestFascicles();
        }
    }
}
