/*
 * Resets both labels of a CloudBackupDialog to black on any message, undoing the selected color
 * that onClick sets; the dialog posts here 200 ms after a tap.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

class CloudDialogHandler extends Handler {
    final CloudBackupDialog dialog;

    CloudDialogHandler(CloudBackupDialog cloudbackupdialog) {
        dialog = cloudbackupdialog;
    }

    public void handleMessage(Message message) {
        dialog.bakText.setTextColor(ColorUtil.getColor(R.color.black));
        dialog.syncText.setTextColor(ColorUtil.getColor(R.color.black));
    }
}
