/*
 * Turns a tap on a plugin's button into the next step of its lifecycle. The action depends on
 * pluginData.status and, where it matters, on the plugin type. Download, pause and resume change
 * pluginData.status and call back into the owning PluginInfo to start or toggle the transfer.
 * Installing passes an APK file to PluginInfo.installApk and a ZIP file to an unzip broadcast,
 * while removing uninstalls an APK or opens a delete dialog for a ZIP. Unless a branch returns
 * early, the resulting status is pushed through PluginInfo.updateStatus.
 */
package com.obletec.bplusc.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.util.StorageUtil;
import com.norvovik.client.R;

/**
 * 插件界面按钮点击事件监听
 */
class PluginButtonClickListener implements View.OnClickListener
{
    /**
     * The owning screen, also used as the Context for toasts, resource strings and the delete
     * dialog's fragment manager.
     */
    final PluginInfo pluginInfo;

    PluginButtonClickListener(final PluginInfo pluginInfo)
    {
        this.pluginInfo = pluginInfo;
    }

    @Override
    public void onClick(View v)
    {
        // Until the plugin's data is loaded, the click is ignored and no status refresh happens.
        if (pluginInfo.pluginData == null)
        {
            return;
        }
        switch (pluginInfo.pluginData.status)
        {
        case CAN_DOWNLOAD:
        case CAN_UPDATE:
            // Sets the suffix of the file to download. Other types, such as FONT, keep whatever
            // suffix was set before.
            switch (pluginInfo.pluginData.type)
            {
            case APK_PLUG_IN:
                pluginInfo.fileSuffix = "apk";
                break;
            case ZIP_PLUG_IN:
                pluginInfo.fileSuffix = "zip";
                break;
            default:
                break;
            }
            // Both checks return before the status changes, so a failed check leaves the button in
            // its download or update state.
            if (!StorageUtil.isSdcardMounted())
            {
                Toast.makeText(pluginInfo, R.string.plug_in_no_sdcard_alert, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!NetworkManager.getInstance().isNetworkAvailable())
            {
                Toast.makeText(pluginInfo, pluginInfo.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
                return;
            }

            pluginInfo.pluginData.status = PluginStatus.DOWNLOADING;
            // If items is still null, initPresenter runs before startDownload; otherwise the
            // download starts at once.
            if (pluginInfo.items != null)
            {
                pluginInfo.startDownload();
            }
            else
            {
                pluginInfo.initPresenter();
                pluginInfo.startDownload();
            }
            break;
        case WAITING:
            // Waiting, downloading and installing all switch to PAUSE before downloadPlugin is
            // called, so downloadPlugin sees the paused state.
            pluginInfo.pluginData.status = PluginStatus.PAUSE;
            pluginInfo.downloadPlugin();
            break;
        case DOWNLOADING:
            pluginInfo.pluginData.status = PluginStatus.PAUSE;
            pluginInfo.downloadPlugin();
            break;
        case PAUSE:
            if (!NetworkManager.getInstance().isNetworkAvailable())
            {
                Toast.makeText(pluginInfo, pluginInfo.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
                return;
            }

            pluginInfo.pluginData.status = PluginStatus.DOWNLOADING;
            pluginInfo.startDownload();
            break;
        case CAN_INSTALL:
        {
            // Here totalSize holds the time of the last accepted install tap. A tap 10000 ms or
            // less after it returns without doing anything, so taps at t and t+4000 ms install
            // only once.
            if ((System.currentTimeMillis() - pluginInfo.totalSize) > 10000)
            {
                pluginInfo.totalSize = System.currentTimeMillis();
            }
            else
            {
                return;
            }
            if (pluginInfo.pluginData.filePath != null)
            {
                switch (pluginInfo.pluginData.type)
                {
                case APK_PLUG_IN:
                    PluginInfo.installApk(pluginInfo, pluginInfo.pluginData.filePath);
                    break;
                case ZIP_PLUG_IN:
                {
                    // A ZIP is not installed here: its archive path, target directory and plugin
                    // id go out in a broadcast, which is sent only when HttpUtils has a context.
                    Intent intent = new Intent("PLUGIN_UNZIP_ACTIONcom.norvovik.client");
                    intent.putExtra("ZIP_PATH", "" + pluginInfo.pluginData.filePath);
                    intent.putExtra("UNZIP_PATH", "/data/data/com.norvovik.client/Plugins/");
                    intent.putExtra("PLUGIN_ID_TAG", pluginInfo.pluginData.pluginId);
                    if (HttpUtils.getContext() != null)
                    {
                        HttpUtils.getContext().sendBroadcast(intent);
                    }
                    break;
                }
                default:
                    break;
                }
            }
            else if (pluginInfo.pluginData.downloadUrl != null)
            {
                // With no stored path, the file name is rebuilt from a hash of the download URL
                // plus ".apk" and the file is installed as an APK whatever the type.
                pluginInfo.pluginData.filePath = "/sdcard/BookReaderClient/Books/"
                        + HttpUtils.hashToString(pluginInfo.pluginData.downloadUrl) + ".apk";
                PluginInfo.installApk(pluginInfo, pluginInfo.pluginData.filePath);
                
            }
            else
            {
                // With no file and no URL, the plugin is reset to downloadable and the method
                // returns before the final updateStatus.
                PluginInfo.updateStatus(PluginStatus.CAN_DOWNLOAD);
                return;
            }
            
            break;
        }
        case INSTALLING:
            pluginInfo.pluginData.status = PluginStatus.PAUSE;
            pluginInfo.downloadPlugin();
            break;
        case CAN_USE:
        case USING:
            switch (pluginInfo.pluginData.type)
            {
            case APK_PLUG_IN:
                // An APK plugin is removed through the package manager, and the suffix is recorded
                // as for a download.
                PluginUtils.uninstallPackage(pluginInfo, pluginInfo.pluginData.packageName);
                pluginInfo.fileSuffix = "apk";
                break;
            case ZIP_PLUG_IN:
                DeleteConfirmDialog dialog = new DeleteConfirmDialog();
                Bundle bundle = new Bundle();
                // Type 2 is handed to the dialog as its argument; what it selects is up to
                // DeleteConfirmDialog.
                bundle.putInt("type", 2);
                dialog.setArguments(bundle);
                dialog.show(pluginInfo.getSupportFragmentManager(), "dialog");
                pluginInfo.fileSuffix = "zip";
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
        // Every branch that did not return reaches this line, including CAN_INSTALL, whose status
        // this method leaves unchanged.
        PluginInfo.updateStatus(pluginInfo.pluginData.status);
    }
}
