package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.reader.ui.mainscreen.MainScreenListener;

/**
 * A tab of the bottom bar was tapped: its page is shown.
 */
class MainScreenListenerImpl implements MainScreenListener
{
    final LocalMainActivity activity;

    MainScreenListenerImpl(LocalMainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(String tag)
    {
        // Tags match exactly and case-sensitively. An unknown or null tag shows nothing, and
        // equals on the constant never throws.
        if ("TAB_TAG_BOOKSHELF".equals(tag))
        {
            activity.showBookShelfTab();
        }
        else if ("TAB_TAG_BOOKSTORE".equals(tag))
        {
            activity.showBookStoreTab();
        }
        else if ("TAB_TAG_FIND".equals(tag))
        {
            activity.showFindTab();
        }
        else if ("TAB_TAG_PERSONAL".equals(tag))
        {
            activity.showPersonalTab();
        }
    }
}
