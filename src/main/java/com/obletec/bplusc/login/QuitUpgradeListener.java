package com.obletec.bplusc.login;

import android.view.View;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.ui.ReaderDialog;

/** "Quit" on the offline prompt: closes it and every open screen of the app. */
class QuitUpgradeListener implements View.OnClickListener {
    final ReaderDialog dialog;

    QuitUpgradeListener(ReaderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The prompt is dismissed before popAllActivity closes the screens.
        dialog.dismiss();
        CMActivity.popAllActivity();
    }
}
