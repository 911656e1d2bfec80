/*
 * Confirms a forced update from a click. If the network check passes, it starts the download,
 * closes any login dialog and dismisses the static force-update dialog held on UpgradeDialog.
 * Otherwise it shows a long error toast and closes nothing.
 */
package com.obletec.bplusc.upgrade;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.bookshelf.LoginManager;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.norvovik.client.R;

class ForceUpdateConfirmListener implements View.OnClickListener {
    final UpgradeDialog upgradeDialog;
    
    ForceUpdateConfirmListener(UpgradeDialog dialog ) {
        upgradeDialog = dialog;
    }
    
    @Override
    public void onClick(View view) {
        //判断是否当前有网络连接信号
        boolean isConnected = NetworkManager.getInstance().isNetworkAvailable();
        if (!isConnected) {
            Toast.makeText(upgradeDialog, R.string.network_error_hint,Toast.LENGTH_LONG).show();
        } else {
            upgradeDialog.startUpdateDownload();
            //关闭登录对话框
            LoginManager manager = LoginManager.getInstance(upgradeDialog);
            if(manager != null){
                manager.dismissLoginDialog();
            }
            // The static dialog field may be null, so it is checked before it is dismissed.
            if(UpgradeDialog.forceUpdateDialog != null){
                UpgradeDialog.forceUpdateDialog.dismiss();
            }
        }
    }
}
