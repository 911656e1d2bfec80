package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a new login, requests the chapter whose subscription failed again; without login a reader
 * with nothing shown closes.
 */
final class SubscribeSessionErrorListener implements LoginCallback {
    final BookReader reader;
    final String chapterId;

    SubscribeSessionErrorListener(BookReader reader, String chapterId) {
        this.reader = reader;
        this.chapterId = chapterId;
    }

    @Override
    public void resendRequest(boolean loginSucess) {
        if (loginSucess) {
            if (chapterId != null) {
                // Requests the failed chapter's id, but with the reader's current chapter and
                // character offsets.
                reader.fetchChapterData(chapterId, reader.chapterOffset, reader.charOffset, true);
            }
        } else if (reader.currentChapter == null) {
            reader.finish();
        }
    }
}
