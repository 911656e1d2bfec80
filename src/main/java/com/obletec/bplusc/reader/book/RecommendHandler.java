package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

/**
 * Answer of the recommend request (what 118, obj the JSON body): its "bigLogo" becomes the cover
 * path written with the book info to singlebook.txt for the partner app.
 */
class RecommendHandler extends Handler {
    final BookReaderFloatingManager manager;

    RecommendHandler(BookReaderFloatingManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other message kinds are ignored and leave isPending set.
        if (msg.what != 118) {
            return;
        }
        // Cleared on every 118 reply. The info is saved even without a body or bigLogo, and then
        // keeps the earlier coverPath.
        manager.isPending = false;
        if (msg.obj instanceof byte[]) {
            String bigLogo = manager.parseBigLogo(new String((byte[]) msg.obj));
            if (bigLogo != null) {
                manager.coverPath = bigLogo;
            }
        }
        manager.saveSingleBookInfo();
    }
}
