package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.download.callback.ProgressListener;
import com.obletec.bplusc.localbook.model.ChapterData;
import com.obletec.bplusc.util.Logger;

/**
 * Chapters read from a downloaded book file: 100 is the chapter asked for, 101 and 102 the
 * neighbours read ahead.
 */
final class DownloadProgressCallback implements ProgressListener {
    final BookReader reader;

    DownloadProgressCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onResult(Object response, int requestID) {
        // The cast expects a ChapterData reply; the request id is passed on so the reader can tell
        // the requested chapter from read-ahead ones.
        reader.onChapterDataReceived((ChapterData) response, requestID);
    }

    @Override
    public void onProgress(int total, int progress, String chapterID) {
        Logger.d(reader.logTag, "book file read " + progress + "/" + total + ", chapter " + chapterID);
    }
}
