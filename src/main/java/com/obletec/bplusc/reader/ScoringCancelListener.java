package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * The scoring dialog was cancelled.
 */
class ScoringCancelListener implements View.OnClickListener {
    final ReaderBottomBarScoring scoring;
    final ReaderDialog dialog;

    /**
     * The dialog is dismissed before the scoring panel behind it, so neither stays on screen.
     */
    ScoringCancelListener(ReaderBottomBarScoring scoring, ReaderDialog dialog) {
        this.scoring = scoring;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        scoring.dismiss();
    }
}
