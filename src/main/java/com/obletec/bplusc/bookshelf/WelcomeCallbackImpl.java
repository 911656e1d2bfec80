package com.obletec.bplusc.bookshelf;

/**
 * The welcome carousel ended: the main view replaces it and the start tab is chosen.
 */
class WelcomeCallbackImpl implements WelcomeListener
{
    final LocalMainActivity activity;

    WelcomeCallbackImpl(LocalMainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onFinish(String url)
    {
        // A finish that comes after the welcome view is gone does nothing.
        if (activity.welcomeView == null)
        {
            return;
        }
        // The url argument is not read; the flag is set and the main view refreshed before the
        // welcome view is destroyed and the tab chosen.
        activity.welcomeViewShown = true;
        activity.refreshView();
        activity.welcomeView.destroy();
        activity.welcomeView = null;
        activity.routeToStartTab();
    }
}
