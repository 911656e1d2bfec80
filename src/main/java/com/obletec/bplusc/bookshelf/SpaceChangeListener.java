package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a new login the refused bookmark delete is sent again.
 */
class SpaceChangeListener implements LoginCallback
{
    final ShelfBookmarkHandler handler;
    final String contentId;

    SpaceChangeListener(ShelfBookmarkHandler handler, String contentId)
    {
        this.handler = handler;
        // Captured at creation, so the resend deletes this same bookmark.
        this.contentId = contentId;
    }

    @Override
    public void resendRequest(boolean loginSuccess)
    {
        if (loginSuccess)
        {
            // The retry runs with no dialog; a failed login drops the delete.
            handler.owner.deleteBookmark(handler.owner.context, null, contentId);
        }
    }
}
