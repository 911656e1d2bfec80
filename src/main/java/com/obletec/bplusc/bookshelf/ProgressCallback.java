package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a new login the refused bookmark add is sent again.
 */
class ProgressCallback implements LoginCallback
{
    final ShelfBookmarkManager manager;

    ProgressCallback(ShelfBookmarkManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void resendRequest(boolean loginSuccess)
    {
        if (loginSuccess)
        {
            // Retried with no dialog and 0 as the fourth argument. A failed login drops the add.
            manager.addBookmark(manager.context, null, manager.contentId, 0, manager.chapterId, true);
        }
    }
}
