/*
 * Retries an update download on click. Without a network, it shows a short toast through the
 * separately supplied context. With a network, it removes dialog 2 and, depending on errorType,
 * dialog 3 or 4, then restarts the download and dismisses the confirmation dialog.
 */
package com.obletec.bplusc.upgrade;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.reader.ui.SimpleReaderDialog;
import com.norvovik.client.R;

class RetryUpdateListener implements View.OnClickListener {
    final UpgradeDialog upgradeDialog;
    final Context context;
    
    final SimpleReaderDialog confirmDialog;
    
    RetryUpdateListener(UpgradeDialog dialog, Context context, SimpleReaderDialog confirmDialog) {
        upgradeDialog = dialog;
        this.context = context;
        this.confirmDialog = confirmDialog;
    }
    
    // 开始下载更新文件
    @Override
    public void onClick(View view) {
        boolean isConnected = NetworkManager.getInstance().isNetworkAvailable();
        if (!isConnected) {
            Toast.makeText(context, R.string.network_error_hint,Toast.LENGTH_SHORT).show();
        } else {
            upgradeDialog.removeDialog(2);
            // An errorType other than 3 or 4 removes no extra dialog; for example, errorType 5
            // goes straight from removing dialog 2 to the download.
            if (upgradeDialog.errorType == 3) {
                upgradeDialog.removeDialog(3);
            } else if (upgradeDialog.errorType == 4) {
                upgradeDialog.removeDialog(4);
            }
            upgradeDialog.startUpdateDownload();
            confirmDialog.dismiss();
        }
    }
}
