package com.obletec.bplusc.reader;

import android.view.View;

/**
 * "Continue": the user goes on following the book, which is voted for its updates (voteContent);
 * the answer closes the hint and the reader stays.
 */
class ContinueClickListener implements View.OnClickListener {
    final ReaderExitHint hint;

    ContinueClickListener(ReaderExitHint hint) {
        this.hint = hint;
    }

    @Override
    public void onClick(View v) {
        // The progress dialog opens before the vote. ExitHintErrorCallback repeats both steps
        // after a re-login.
        hint.showProgressDialog();
        hint.voteContent();
    }
}
