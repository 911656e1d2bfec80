package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.login.LoginHelper;

/**
 * "Rate this book": after the login check the scoring dialog opens (ExitHintScoringTask).
 */
class MarkClickListener implements View.OnClickListener {
    final ReaderExitHint hint;

    MarkClickListener(ReaderExitHint hint) {
        this.hint = hint;
    }

    @Override
    public void onClick(View v) {
        // The scoring dialog is opened by hint.loginCallback, not here.
        LoginHelper.checkLogin(hint, hint.loginCallback);
    }
}
