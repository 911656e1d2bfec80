/*
 * Keeps one plugin's status in step with package-added, package-removed and unzip-completed
 * broadcasts, ignoring events for other packages.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.httpservice.download.HttpUtils;

/**
 * PackageManager状态改变监听
 */
class PluginPackageReceiver extends BroadcastReceiver
{
    final PluginInfo pluginInfo;

    PluginPackageReceiver(final PluginInfo pluginInfo)
    {
        this.pluginInfo = pluginInfo;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        String data = intent.getDataString();
        final int add = 8;
        // The data string has the form "package:<name>", so dropping its first 8 characters leaves
        // the package name to compare with pluginData.packageName.
        String packageName = data.substring(add);
        if (packageName.equals(pluginInfo.pluginData.packageName))
        {
            if (action.equals(Intent.ACTION_PACKAGE_ADDED))
            {
                // After install, the version is reset to "0.0" and both the downloaded file and
                // its config entry are removed.
                PluginInfo.updateStatus(PluginStatus.USING);
                pluginInfo.pluginData.version = "0.0";
                PluginUtils.deleteFilePath(pluginInfo.pluginData.filePath);
                HttpUtils.deleteConfig(pluginInfo.pluginData.pluginId);
            }
            else if (action.equals(Intent.ACTION_PACKAGE_REMOVED))
            {
                // On removal the plugin is marked uninstalled and downloadable again, and any
                // leftover file is deleted.
                pluginInfo.pluginData.installed = false;
                PluginInfo.updateStatus(PluginStatus.CAN_DOWNLOAD);
                PluginUtils.deleteFilePath(pluginInfo.pluginData.filePath);
            }
            else if (action.equals("PLUGIN_UNZIP_COMPLETEDcom.norvovik.client"))
            {
                PluginInfo.updateStatus(PluginStatus.CAN_USE);
            }
        }
    }
}
