/*
 * Decodes each reply's byte body to a String and hands it to the matching BookReader parser; empty
 * bodies and other ids are ignored.
 */
package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

/**
 * Replies of the recommendation requests: 209 is the JSONP list of recommended books, 118 the
 * recommendation text of a book. msg.obj holds the body bytes.
 */
final class RecommendMessageHandler extends Handler {
    final BookReader reader;

    RecommendMessageHandler(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj == null) {
            return;
        }
        // No charset is given, so the platform default decodes the bytes.
        String text = new String((byte[]) msg.obj);
        switch (msg.what) {
            case 209:
                reader.parseRecommendBooks(text);
                break;
            case 118:
                // Only these replies lower the reader's waiting count, and the decrement happens
                // before parsing.
                reader.waitingRequestCount -= 1;
                reader.parseChapterInfoJson(text);
                break;
            default:
                break;
        }
    }
}
