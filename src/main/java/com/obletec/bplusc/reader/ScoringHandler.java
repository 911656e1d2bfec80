package com.obletec.bplusc.reader;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.xml.ResponseData;

/**
 * The score request's answer (what 65) goes to the scoring dialog.
 */
class ScoringHandler extends Handler {
    final ReaderBottomBarScoring scoring;

    ScoringHandler(ReaderBottomBarScoring scoring) {
        this.scoring = scoring;
    }

    @Override
    public void handleMessage(Message msg) {
        // arg1 becomes the result code as a string; an obj that is not a ResponseData is passed on
        // as null.
        scoring.handleScoreResponse(String.valueOf(msg.arg1), msg.what,
                msg.obj instanceof ResponseData ? (ResponseData) msg.obj : null);
    }
}
