package com.obletec.bplusc.layout;

import android.view.View;

/** The confirm button of the new password screen: the passwords are checked and sent. */
class ConfirmClickListener implements View.OnClickListener {
    final SetPassword owner;

    ConfirmClickListener(SetPassword owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // A button press is a fresh submit, so the resent flag is cleared first.
        owner.resent = false;
        owner.submit();
    }
}
