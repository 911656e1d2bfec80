package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;

/**
 * A main-screen part moved to another tab (its tag): that tab's page is shown. A null tag only
 * tells that the current page changed its title, which leaves the page as it is.
 */
class MainScreenCallbackImpl implements MainScreenCallback
{
    final LocalMainActivity activity;

    MainScreenCallbackImpl(LocalMainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onNavigate(String tag)
    {
        // A null tag only reports a title change of the current page, so no page switch happens.
        if (tag != null)
        {
            new MainScreenListenerImpl(activity).onTabSelected(tag);
        }
    }
}
