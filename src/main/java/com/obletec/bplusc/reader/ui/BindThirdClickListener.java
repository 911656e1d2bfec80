package com.obletec.bplusc.reader.ui;

import android.view.View;
import android.content.Intent;

import com.obletec.bplusc.reader.BindPaymentNumber;
/**
 * The "bind a third-party number" row: the payment number binding page.
 */
class BindThirdClickListener implements View.OnClickListener {
    final UserInfoManagement owner;

    BindThirdClickListener(UserInfoManagement owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Unlike the phone row, this opens the binding page whether or not a number is bound.
        Intent intent = new Intent(owner, BindPaymentNumber.class);
        intent.putExtra("CONTINUE_SHARE_TAG", "UserInfoManagement");
        // Same extra and request code 0 as the phone row.
        owner.startActivityForResult(intent, 0);
    }
}
