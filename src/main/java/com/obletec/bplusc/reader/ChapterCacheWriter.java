package com.obletec.bplusc.reader;

import java.io.UnsupportedEncodingException;

/**
 * Writes one chapter's text to the chapter cache on a background thread (UTF-8, encoded by
 * ChapterCache with the book and chapter ids).
 */
class ChapterCacheWriter implements Runnable {
    final String bookid;
    final String chapterid;
    final String chapterStr;

    ChapterCacheWriter(String bookid, String chapterid, String chapterStr) {
        this.bookid = bookid;
        this.chapterid = chapterid;
        this.chapterStr = chapterStr;
    }

    void execute() {
        // Each call starts a new thread, so two calls for one chapter write in no fixed order.
        new Thread(this, "ChapterCacheWriter").start();
    }

    @Override
    public void run() {
        // A null chapter writes nothing and leaves the cache untouched.
        if (chapterStr == null) {
            return;
        }
        try {
            ChapterCache.saveChapterBytes(bookid, chapterid, chapterStr.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
