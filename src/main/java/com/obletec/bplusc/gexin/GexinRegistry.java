package com.obletec.bplusc.gexin;

import android.content.Context;

/**
 * Records that a pushed message was opened: marks it read in ReadRecordStore and tells the
 * listener (event 101).
 */
public class GexinRegistry {
    private static GexinRegistry instance;
    /**
     * The application context is held so that the singleton does not keep an activity alive.
     */
    private final Context context;

    private GexinRegistry(Context context) {
        this.context = context;
    }

    public static synchronized GexinRegistry getInstance(Context context) {
        if (instance == null) {
            // The first caller's context is kept for good; later contexts are ignored.
            instance = new GexinRegistry(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void register(GexinItem item, GexinEventListener listener) {
        int result = -1;
        if (item != null && item.msgId != null) {
            item.isRead = "1";
            // The result is 0 only if a stored row matched the id. An unknown message is reported
            // -1 even though the object was marked read.
            result = ReadRecordStore.getInstance(context).update(item) > 0 ? 0 : -1;
        }
        // The listener is required; it is told even when item is null.
        listener.onEvent(result, 101);
    }
}
