/*
 * Installs a downloaded ZIP plugin off the main thread, using the paths, id and context held by a
 * PluginInstallReceiver. Before it runs, it discards an archive whose size no longer matches the
 * size recorded in config. The background step unzips the archive. Afterwards it reads
 * receiver.result, shows a toast and broadcasts a completion intent with the plugin id and a
 * success flag, which PluginUnzipResultReceiver uses to update the plugin's status.
 */
package com.obletec.bplusc.plugin;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.norvovik.client.R;

import java.io.File;

/**
 * 插件安装任务
 */
class PluginInstallTask extends AsyncTask<Void, Void, Void>
{
    /**
     * The task reads the receiver's fields and calls its unzip and fileSize helpers; result is
     * read only after unzip has run.
     */
    final PluginInstallReceiver receiver;

    PluginInstallTask(PluginInstallReceiver receiver)
    {
        this.receiver = receiver;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        // The unzip is skipped when the context or either path is null or empty, but onPostExecute
        // still runs and broadcasts.
        if (receiver.context != null && receiver.zipPath != null && !receiver.zipPath.equals("")
                && receiver.unzipPath != null && !receiver.unzipPath.equals(""))
        {
            receiver.unzip(receiver.context, receiver.zipPath, receiver.unzipPath);
        }
        return null;
    }

    /**
     * 执行前
     */
    @Override
    protected void onPreExecute()
    {
        if (receiver.pluginId != null && !receiver.pluginId.equals("") && receiver.zipPath != null && !receiver.zipPath.equals(""))
        {
            // The current size as text is compared with the "totalSize" config entry, so 5610000
            // against "5610000" keeps the file. A different entry, or a missing one (equals(null)
            // is false), deletes both the config entry and the archive.
            String zipInfo = String.valueOf(receiver.fileSize(receiver.zipPath));
            String zipTag = HttpUtils.getConfigValue(receiver.pluginId, "totalSize");
            if (!zipInfo.equals(zipTag))
            {
                HttpUtils.deleteConfig(receiver.pluginId);
                File file = new File(receiver.zipPath);
                if (file.exists())
                {
                    file.delete();
                }
            }
        }
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result)
    {
        // 提示广播，用于重置状态
        Intent isInstallOKIntent = new Intent("PLUGIN_UNZIP_COMPLETEDcom.norvovik.client");
        if (receiver.pluginId != null && !receiver.pluginId.equals(""))
        {
            // Once an id is known, the config entry is cleared whatever the outcome. Without an id
            // the intent has no PLUGIN_ID_TAG, and the result receiver drops it.
            HttpUtils.deleteConfig(receiver.pluginId);
            isInstallOKIntent.putExtra("PLUGIN_ID_TAG", receiver.pluginId);
        }

        switch (receiver.result)
        {
        // 安装成功
        case 0:
        {
            // With no id, result 0 shows no toast and adds no success flag.
            if (receiver.pluginId != null && !receiver.pluginId.equals(""))
            {
                // Result 0 alone is not enough: the flag is "true" only if the PluginUtils check
                // for that id passes. Ids not listed, such as 0204, count as failed.
                if ((receiver.pluginId.equals("0202") && PluginUtils.isVideoPluginInstalled())
                        || (receiver.pluginId.equals("0203") && PluginUtils.isPdfPluginInstalled())
                        || (receiver.pluginId.equals("0301") && PluginUtils.isSongFontInstalled())
                        || (receiver.pluginId.equals("0302") && PluginUtils.isKaiFontInstalled())
                        || (receiver.pluginId.equals("0303") && PluginUtils.isYuanFontInstalled())
                        || (receiver.pluginId.equals("0304") && PluginUtils.isHeiFontInstalled())
                        || (receiver.pluginId.equals("0401") && PluginUtils.isMaleTtsResourceExists())
                        || (receiver.pluginId.equals("0402") && PluginUtils.isFemaleTtsResourceExists()))
                {
                    // 安装成功
                    Toast.makeText(receiver.context, R.string.plug_in_manage_status_install_success, Toast.LENGTH_SHORT).show();
                    isInstallOKIntent.putExtra("PLUGIN_IS_SUCCESS", "true");
                }
                else
                {
                    // 安装失败
                    Toast.makeText(receiver.context, R.string.plug_in_manage_status_install_failed, Toast.LENGTH_SHORT).show();
                    isInstallOKIntent.putExtra("PLUGIN_IS_SUCCESS", "false");
                }
            }
            break;
        }
        // 安装失败
        case 1:
        {
            // 安装失败
            Toast.makeText(receiver.context, R.string.plug_in_manage_status_install_failed, Toast.LENGTH_SHORT).show();
            isInstallOKIntent.putExtra("PLUGIN_IS_SUCCESS", "false");
            break;
        }
        // Any other result sends the broadcast without a success flag, which
        // PluginUnzipResultReceiver ignores.
        default:
            break;
        }
        receiver.context.sendBroadcast(isInstallOKIntent);
        super.onPostExecute(result);
    }
}
