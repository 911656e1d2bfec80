package com.obletec.bplusc.reader.ui;

import android.view.View;
import android.content.Intent;

import com.obletec.bplusc.reader.BindPaymentNumber;
/**
 * The phone binding row: a bound phone is offered to be unbound, otherwise the binding page opens (result 5 brings the number back).
 */
class BindPhoneClickListener implements View.OnClickListener {
    final UserInfoManagement owner;

    BindPhoneClickListener(UserInfoManagement owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // A bound phone only gets the unbind offer, never the binding page.
        if (owner.isBound) {
            owner.showUnbindDialog();
        } else {
            Intent intent = new Intent(owner, BindPaymentNumber.class);
            // The extra names this screen as the caller.
            intent.putExtra("CONTINUE_SHARE_TAG", "UserInfoManagement");
            owner.startActivityForResult(intent, 0);
        }
    }
}
