package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After the login asked for by status 9009, requests the chapter again; without login a reader
 * with nothing shown closes.
 */
final class LoginSuccessCallback implements LoginCallback {
    final BookReader reader;

    LoginSuccessCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void resendRequest(boolean loginSucess) {
        if (loginSucess) {
            // Without a chapter id there is nothing to request again, so a successful login does
            // nothing more.
            if (reader.displayChapterId != null) {
                reader.fetchChapterData(reader.displayChapterId, reader.chapterOffset, reader.charOffset, true);
            }
        } else if (reader.currentChapter == null) {
            // A failed login leaves the reader open when a chapter is already shown.
            reader.finish();
        }
    }
}
