/*
 * Applies the result of a ZIP unzip, as broadcast by PluginInstallTask, to the plugin shown in
 * PluginInfo.contentLayout. The broadcast's id must match the id in the layout's tag and be 0202
 * or 0203. Success marks the plugin installed and in use. Failure marks it uninstalled, resets its
 * version to "0.0" and makes it downloadable again.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.plugin.model.PluginInfoData;

/**
 * 插件预装解压后发送的广播接收
 */
class PluginUnzipResultReceiver extends BroadcastReceiver
{
    final PluginInfo pluginInfo;

    PluginUnzipResultReceiver(final PluginInfo pluginInfo)
    {
        this.pluginInfo = pluginInfo;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        String pluginId = intent.getStringExtra("PLUGIN_ID_TAG");
        String isSuccess = intent.getStringExtra("PLUGIN_IS_SUCCESS");
        // With no layout on screen there is nothing to update, and its tag is read only after this
        // check.
        if (PluginInfo.contentLayout == null)
        {
            return;
        }
        PluginInfoData pluginItemTag = (PluginInfoData) PluginInfo.contentLayout.getTag();
        // Broadcasts without an id or success flag are dropped, such as those sent for a result
        // other than 0 or 1.
        if (pluginId == null || pluginId.equals("") || isSuccess == null || isSuccess.equals(""))
        {
            return;
        }
        if (pluginItemTag == null)
        {
            return;
        }
        if (action.equals("PLUGIN_UNZIP_COMPLETEDcom.norvovik.client"))
        {
            if (isSuccess.equals("true"))
            {

                // Both ids must agree, so a broadcast for 0203 while the layout shows 0202 changes
                // nothing. Other ids, and flags other than "true" or "false", are ignored.
                if (pluginId.equals("0203") && pluginItemTag.pluginId.equals("0203"))
                {
                    pluginInfo.pluginData.installed = true;
                    PluginInfo.updateStatus(PluginStatus.USING);
                }
                else if (pluginId.equals("0202") && pluginItemTag.pluginId.equals("0202"))
                {
                    pluginInfo.pluginData.installed = true;
                    PluginInfo.updateStatus(PluginStatus.USING);
                }

            }
            else if (isSuccess.equals("false"))
            {
                if (pluginId.equals("0203") && pluginItemTag.pluginId.equals("0203"))
                {
                    pluginInfo.pluginData.installed = false;
                    pluginInfo.pluginData.version = "0.0";
                    PluginInfo.updateStatus(PluginStatus.CAN_DOWNLOAD);
                }
                else if (pluginId.equals("0202") && pluginItemTag.pluginId.equals("0202"))
                {
                    pluginInfo.pluginData.installed = false;
                    pluginInfo.pluginData.version = "0.0";
                    PluginInfo.updateStatus(PluginStatus.CAN_DOWNLOAD);
                }
            }
        }
    }
}
