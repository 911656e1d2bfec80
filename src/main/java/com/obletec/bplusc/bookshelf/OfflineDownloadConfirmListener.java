package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.settings.AppSettings;

/**
 * Confirm of the offline download prompt: offline download stays on; a checked box stops the
 * prompt.
 */
class OfflineDownloadConfirmListener implements View.OnClickListener
{
    final LoginManager owner;
    final ReaderDialog dialog;

    OfflineDownloadConfirmListener(LoginManager owner, ReaderDialog dialog)
    {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // This is a static flag, shared by the whole app rather than one activity instance.
        LocalMainActivity.offlineDownloadFlag = true;
        // The checkbox is saved as on Cancel, and committed before the dialog closes.
        AppSettings.setNoticeShown(owner.cannotWarningCheckBox.isChecked());
        AppSettings.commit();
        dialog.dismiss();
    }
}
