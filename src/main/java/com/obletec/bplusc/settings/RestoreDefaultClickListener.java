/*
 * Handles the restore-defaults control. It records a tracking event, then opens a confirm dialog
 * with DefaultSettingDialog as its body. The OK and cancel listeners receive this listener and the
 * dialog, so they can act on the page and close the dialog.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.norvovik.client.R;

class RestoreDefaultClickListener implements View.OnClickListener {
    
    final SystemSettingPage page;
    
    RestoreDefaultClickListener(SystemSettingPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {

        page.pendingTextA = "set_recDefauSetting";
        page.pendingTextB = "";
        page.startTrackOnEvent(page.pendingTextA, page.pendingTextB);

        // Tracking comes first, so the event is recorded even if the user then cancels.
        showResetConfirmDialog();
    }
    
    private void showResetConfirmDialog() {
        
        DefaultSettingDialog defaultSettingDialog = new DefaultSettingDialog(page);
        
        ReaderDialog dialog;
        dialog = new ReaderDialog(page, 0, 2);
        dialog.setCustomContent(defaultSettingDialog)
        .setOkButton(R.string.button_confirm,
                new ResetConfirmOkListener(this, dialog))
        .setCancelButton(R.string.button_cancel,
                new ResetConfirmCancelListener(this, dialog));
        // Lets the back key close the dialog without either button being chosen.
        dialog.setCancelable(true);
        dialog.show();
    }
}
