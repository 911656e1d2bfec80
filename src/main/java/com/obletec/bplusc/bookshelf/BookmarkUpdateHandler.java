/*
 * Turns any message into a broadcast of the local bookmark update action, with result true and
 * type 1, sent through the sync manager's context. The message's own fields are ignored.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class BookmarkUpdateHandler extends Handler {
    final BookshelfSyncManager updater;

    BookmarkUpdateHandler(BookshelfSyncManager localBookmarkUpdater) {
        updater = localBookmarkUpdater;
    }

    public void handleMessage(Message message) {
        Intent updateIntent = new Intent("action_localbookmark_update_datacom.norvovik.client");
        updateIntent.putExtra("result", true);
        updateIntent.putExtra("type", 1);
        updater.context.sendBroadcast(updateIntent);
    }
}
