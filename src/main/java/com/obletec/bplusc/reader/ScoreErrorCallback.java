package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a session error of the score request: once logged in again, the score is sent again.
 */
class ScoreErrorCallback implements LoginCallback {
    final ReaderBottomBarScoring scoring;

    ScoreErrorCallback(ReaderBottomBarScoring scoring) {
        this.scoring = scoring;
    }

    @Override
    public void resendRequest(boolean loginSuccess) {
        // The score is resent only after a successful login and when it is positive; the progress
        // dialog shows before sending.
        if (loginSuccess && scoring.score > 0) {
            scoring.showProgressDialog();
            scoring.submitScore();
        }
    }
}
