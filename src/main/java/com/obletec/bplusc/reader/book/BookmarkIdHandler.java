package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.parser.PresenterFactory;
import com.obletec.bplusc.presenter.xml.ResponseData;

import java.util.Map;

/**
 * The answer to one bookmark sent by syncBookMarks: the id the portal gave it is kept on the
 * bookmark, so it is not sent again and its delete can name it (a refused one can be sent again
 * once its answer is in); the reader's handler then gets the answer as before.
 */
final class BookmarkIdHandler extends Handler {
    final Map bookmark;
    final Handler next;

    BookmarkIdHandler(Map bookmark, Handler next) {
        this.bookmark = bookmark;
        this.next = next;
    }

    @Override
    public void handleMessage(Message msg) {
        // The sending mark is cleared on every answer, failed or not, so a refused bookmark can be
        // sent again.
        bookmark.remove("sending");
        // Only arg1 0 with a ResponseData counts as success and stores the portal's id.
        if (msg.arg1 == 0 && msg.obj instanceof ResponseData) {
            bookmark.put("bookmarkID", PresenterFactory.getInstance().parse((ResponseData) msg.obj).getBookmarkId());
        }
        if (next != null) {
            // The answer is handed on directly on this thread, not posted again.
            next.handleMessage(msg);
        }
    }
}
