package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.login.LoginHelper;

/**
 * "Comment": after the login check the book's comment page opens (ExitHintBookstoreTask).
 */
class CommentClickListener implements View.OnClickListener {
    final ReaderExitHint hint;

    CommentClickListener(ReaderExitHint hint) {
        this.hint = hint;
    }

    @Override
    public void onClick(View v) {
        // The comment page opens only through hint.loginErrorCallback, once the login check
        // passes.
        LoginHelper.checkLogin(hint, hint.loginErrorCallback);
    }
}
