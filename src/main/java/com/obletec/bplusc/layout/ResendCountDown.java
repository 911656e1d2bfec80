package com.obletec.bplusc.layout;

import android.os.CountDownTimer;

/** Verification code page of the registration: counts the seconds down, then offers a resend. */
class ResendCountDown extends CountDownTimer {
    final WLanRegister owner;

    ResendCountDown(WLanRegister owner, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // A missing view only skips that tick.
        if (owner.secondsText != null) {
            // The seconds are rounded down: 59999 ms left shows 59.
            owner.secondsText.setText(String.valueOf(millisUntilFinished / 1000));
        }
    }

    @Override
    public void onFinish() {
        owner.setResendVisible(false);
    }
}
