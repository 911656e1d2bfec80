package com.obletec.bplusc.reader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * Fetches the open book's bookmarks from the server and adds the ones the reader does not hold
 * yet to its bookmark list; then the callback runs (the reader shows the page's bookmark state).
 */
public class OnlineRequest {

    final BookReader reader;
    final Runnable onLoaded;
    final RecentlyReadManager manager;

    public OnlineRequest(BookReader reader, Runnable onLoaded) {
        this.reader = reader;
        this.onLoaded = onLoaded;
        // The manager answers through a main-looper handler, so onAnswer changes the reader's list
        // on the UI thread.
        this.manager = new RecentlyReadManager(reader, BookReader.contentId,
                new OnlineRequestHandler(this));
    }

    void onAnswer(int status, ResponseData data) {
        // A non-zero status parses nothing, but the callback still runs below.
        ArrayList received = status == 0 ? manager.parseBookMarks(data) : null;
        // The manager is released after its one answer, so each request is single-use.
        manager.release();
        ArrayList bookmarks = reader.getBookMarkList();
        if (received != null && bookmarks != null) {
            for (Object item : received) {
                // Existing bookmarks are kept and only new ones are appended. Items added earlier
                // in this loop are checked too, so duplicates within the answer are skipped.
                if (!contains(bookmarks, (Map) item)) {
                    bookmarks.add(item);
                }
            }
        }
        if (onLoaded != null) {
            onLoaded.run();
        }
    }

    private static boolean contains(ArrayList bookmarks, Map bookmark) {
        for (Object o : bookmarks) {
            Map held = (Map) o;
            // Held values go through String.valueOf so they compare as text; a missing held key
            // becomes "null".
            if (String.valueOf(held.get("chapterID")).equals(bookmark.get("chapterID"))
                    && String.valueOf(held.get("location")).equals(bookmark.get("location"))) {
                return true;
            }
        }
        return false;
    }

    static final class OnlineRequestHandler extends Handler {
        final OnlineRequest owner;

        OnlineRequestHandler(OnlineRequest owner) {
            // Bound to the main looper, so handleMessage runs on the UI thread whichever thread
            // created it.
            super(Looper.getMainLooper());
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the status; an obj that is not ResponseData is passed as null.
            owner.onAnswer(msg.arg1, msg.obj instanceof ResponseData ? (ResponseData) msg.obj : null);
        }
    }
}
