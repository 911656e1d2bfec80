package com.obletec.bplusc.reader.ui;

import android.os.Bundle;

import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.presenter.PresentBookPresenter;

/**
 * After a session error of the gift screen: once logged in again, the failed request is sent
 * again (74 the gift, 73 the description).
 */
class PresentSessionErrorListener implements LoginCallback {
    final PresentBookHandler handler;
    final int what;

    PresentSessionErrorListener(PresentBookHandler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void resendRequest(boolean loginSuccess) {
        // A failed re-login resends nothing, and the failed request stays unsent.
        if (!loginSuccess) {
            return;
        }
        // what is the message code of the request that failed, and other codes resend nothing.
        if (what == 74) {
            handler.book.sendPresent();
        } else if (what == 73) {
            // The description request is rebuilt from the book id, with a new presenter bound to
            // the screen's handler.
            Bundle data = new Bundle();
            data.putString("contentId", handler.book.bookId);
            new PresentBookPresenter(handler.book, handler.book.handler).sendRequest(data);
        }
    }
}
