package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.login.LoginCallback;

import java.util.ArrayList;

/**
 * After a new login the refused batch bookmark delete is sent again.
 */
class BatchDeleteRetryCallback implements LoginCallback
{
    final ShelfBookmarkHandler handler;
    /**
     * These are the ids of the refused request, sent again unchanged.
     */
    final ArrayList contentIds;

    BatchDeleteRetryCallback(ShelfBookmarkHandler handler, ArrayList contentIds)
    {
        this.handler = handler;
        this.contentIds = contentIds;
    }

    @Override
    public void resendRequest(boolean loginSuccess)
    {
        // A failed login drops the retry, so nothing is sent.
        if (loginSuccess)
        {
            handler.owner.deleteBookmarks(handler.owner.context, null, contentIds);
        }
    }
}
