/*
 * Handles the confirm button of the phone-unbind dialog. It asks the owning screen to reload
 * personal info, marks the phone unbound in memory and on the row label, and closes the dialog. It
 * then persists the unbound state as saved and commits the change.
 */
package com.obletec.bplusc.reader.ui;

import android.view.View;

import com.obletec.bplusc.settings.AppSettings;
import com.norvovik.client.R;

class UnbindConfirmListener implements View.OnClickListener {
    final UserInfoManagement owner;
    final ReaderDialog dialog;

    UnbindConfirmListener(UserInfoManagement owner, ReaderDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.reloadPersonalInfo();
        owner.isBound = false;
        owner.bindPhoneTxt.setText(R.string.bind_phone_title);
        dialog.dismiss();
        // Marking the state saved makes the screen trust the stored bound flag on its next start
        // instead of deriving it from the login password.
        AppSettings.setPhoneBound(owner.isBound);
        AppSettings.setBindStateSaved(true);
        AppSettings.commit();
    }
}
