package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.settings.AppSettings;

/**
 * Cancel of the offline download prompt: downloads stop when the main screen closes.
 */
class OfflineDownloadCancelListener implements View.OnClickListener
{
    final LoginManager owner;
    final ReaderDialog dialog;

    OfflineDownloadCancelListener(LoginManager owner, ReaderDialog dialog)
    {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        LocalMainActivity.offlineDownloadFlag = false;
        // The checkbox is saved from either button, so "do not warn again" holds whether the user
        // cancels or confirms.
        AppSettings.setNoticeShown(owner.cannotWarningCheckBox.isChecked());
        AppSettings.commit();
        dialog.dismiss();
    }
}
