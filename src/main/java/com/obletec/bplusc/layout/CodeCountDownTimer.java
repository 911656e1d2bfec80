package com.obletec.bplusc.layout;

import android.os.CountDownTimer;

/** Verification code step of the password reset: counts the seconds down, then offers a resend. */
class CodeCountDownTimer extends CountDownTimer {
    final SMSCodeRetrievePassword owner;

    CodeCountDownTimer(SMSCodeRetrievePassword owner, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The seconds view may not be set; ticks then update nothing.
        if (owner.receiveTipSeconds != null) {
            // Whole seconds, rounded down: 4999 ms left shows 4.
            owner.receiveTipSeconds.setText(String.valueOf(millisUntilFinished / 1000));
        }
    }

    @Override
    public void onFinish() {
        // When time runs out the tip is hidden.
        owner.updateCodeTipVisibility(false);
    }
}
