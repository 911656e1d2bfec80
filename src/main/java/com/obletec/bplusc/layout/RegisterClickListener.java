package com.obletec.bplusc.layout;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/** "Register" for a phone number that is not registered: the registration opens with it. */
class RegisterClickListener implements View.OnClickListener {
    final SMSCodeRetrievePassword owner;

    final ReaderDialog dialog;

    RegisterClickListener(SMSCodeRetrievePassword owner, ReaderDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(owner, WLanRegister.class);
        // phoneNumber goes under "PhoneNumber", the key PhoneResetPasswordListener uses in the
        // other direction.
        intent.putExtra("PhoneNumber", owner.phoneNumber);
        owner.startActivity(intent);
        // The reset screen finishes, so going back does not return to it.
        owner.finish();
    }
}
