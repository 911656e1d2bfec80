/*
 * Runs when the user confirms cancelling the update. It deletes the partly downloaded package and
 * the update config, pauses every download, reports the cancellation and closes UpgradeDialog with
 * RESULT_CANCELED. If the update was forced, it quits the app first. It reads the download
 * statistics that UpgradeDialog's progress receiver stored and calls back into UpgradeDialog for
 * the path reset, the report and the finish.
 */
package com.obletec.bplusc.upgrade;

import android.os.Bundle;
import android.view.View;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.reader.ui.SimpleReaderDialog;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;

class CancelUpdateConfirmListener implements View.OnClickListener {
    final UpgradeDialog upgradeDialog;
    
    final SimpleReaderDialog confirmDialog;
    
    CancelUpdateConfirmListener(UpgradeDialog dialog, SimpleReaderDialog confirmDialog) {
        upgradeDialog = dialog;
        this.confirmDialog = confirmDialog;
    }
    
    @Override
    public void onClick(View view) {
        // 删除已下载的文件
        if (upgradeDialog.downloadFilePath != null && !"".equals(upgradeDialog.downloadFilePath)) {
            // downloadFilePath is set only when a matching progress broadcast arrives, so a null
            // or empty value means no download progress was ever seen and there is no file to
            // remove here.
            HttpUtils.deleteFile(upgradeDialog.downloadFilePath);        
        }
        
        // A null bundle is enough for the pause-all request. The upgrade screen is passed in as
        // the presenter's owner.
        DownloadContentPresenter pauseAllController = new DownloadContentPresenter(upgradeDialog, null, RequestType.DOWNLOAD_ALL_PAUSE);
        pauseAllController.sendRequestWithBundle((Bundle) null);
        upgradeDialog.resetBookPath();
        upgradeDialog.setResult(UpgradeDialog.RESULT_CANCELED);
        
        // 获取更新地址
        String url = AppSettings.getUpdateUrl();
        String url_hash = null;
        String path = null;
        // This rebuilds the package path with the same formula used by startUpdateDownload and
        // isUpdatePackagePath, so the three must change together. isSdCardReady also files an
        // error report when storage is not mounted, so a cancel can produce one.
        if (upgradeDialog.isSdCardReady()) {
                url_hash = HttpUtils.hashToString(url);
                // 记录文件路径
                path = StorageUtil.getRootPath()
                        + "/BookReaderClient/Books/" + url_hash + ".apk";
            } else {
                url_hash = HttpUtils.hashToString(url);
                path = "/data/data/com.norvovik.client/"
                        + url_hash + ".apk";

            }
        // 删除更新文件的配置文件
        HttpUtils.deleteFile(StorageUtil.getRootPath() + "/BookReaderClient/Books/_update.cfg");
        // 删除未完成下载的安装包
        HttpUtils.deleteFile(path);

        // The statistics come from the last progress broadcast. If none arrived, the three strings
        // are null and elapsedTime is 0.
        upgradeDialog.reportUpdateResult("0",  // 是否成功
                "1",             // 类型
                "1",             // 是否正常
                null,            // 错误码
                AppConfig.appVersion, // 当前版本号
                null,            // 升级包版本号
                upgradeDialog.startTimeText,// 下载开始时间
                upgradeDialog.endTimeText,// 下载结束时间
                upgradeDialog.fileSizeText,// 下载文件大小
                upgradeDialog.elapsedTime);             // 下载时长
        Logger.info("InstallSoftAck", "upgrade cancel by user ack!");
        // The confirmation dialog is dismissed before the activity finishes, so it is not left
        // attached to a finishing window.
        confirmDialog.dismiss();
        if (upgradeDialog.fromLocalMain) {
            LocalMainActivity.getInstance().exitApp();
        }
        // The flag is cleared before finish so that the next launch is not rejected by the
        // duplicate guard in UpgradeDialog.onCreate.
        UpgradeDialog.isDialogOpen = false;
        upgradeDialog.finish();
        
    }
}
