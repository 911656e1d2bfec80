package com.obletec.bplusc.layout;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/** "Reset password" for a phone number already registered: the reset by SMS code opens with it. */
class PhoneResetPasswordListener implements View.OnClickListener {
    final WLanRegister owner;

    final ReaderDialog dialog;

    PhoneResetPasswordListener(WLanRegister owner, ReaderDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(owner, SMSCodeRetrievePassword.class);
        // The number goes along under the "PhoneNumber" key. The reset screen has to read it under
        // the same name.
        intent.putExtra("PhoneNumber", owner.phoneNumber);
        owner.startActivity(intent);
        // The registration finishes, so going back does not return to it.
        owner.finish();
    }
}
