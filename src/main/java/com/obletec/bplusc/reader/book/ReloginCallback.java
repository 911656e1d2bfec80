package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a new login, requests the chapter again; without login a reader with nothing shown closes.
 */
final class ReloginCallback implements LoginCallback {
    final BookReader reader;

    ReloginCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void resendRequest(boolean loginSucess) {
        if (loginSucess) {
            // Resumes at the saved chapter and positions; with no displayed chapter id nothing is
            // requested.
            if (reader.displayChapterId != null) {
                reader.fetchChapterData(reader.displayChapterId, reader.chapterOffset, reader.charOffset, true);
            }
        } else if (reader.currentChapter == null) {
            reader.finish();
        }
    }
}
