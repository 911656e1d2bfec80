/*
 * Listens on the plugin management screen for the broadcast that reports a finished plugin unzip.
 * Only successful results with a plugin id are used. Ids 0202 and 0203 update the video and extra
 * rows directly: the installed flag, the status text and the icon. Ids 0401 and 0402 hand the work
 * to refreshTtsItem.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

/**
 * 插件管理界面中对插件解压完成广播的监听。
 */
class PluginManagementReceiver extends BroadcastReceiver {

    /**
     * The screen whose videoItem, extraItem and TTS item are updated.
     */
    final PluginManagement pluginManagement;

    /**
     * 构造函数
     */
    PluginManagementReceiver(PluginManagement pluginManagement) {

        this.pluginManagement = pluginManagement;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Comparing against the constant first lets a null action fall through safely.
        if ("PLUGIN_UNZIP_COMPLETEDcom.norvovik.client".equals(action)) {
            String pluginId = intent.getStringExtra("PLUGIN_ID_TAG");
            String isSuccess = intent.getStringExtra("PLUGIN_IS_SUCCESS");
            // Failed or incomplete results leave the rows unchanged.
            if (isSuccess == null || "".equals(isSuccess) || "false".equals(isSuccess) || pluginId == null) {
                return;
            }
            if (pluginId.equals("0202")) {
                // videoItem must be non-null and tagged with a PluginInfoData for the steps below.
                RelativeLayout videoItem = pluginManagement.videoItem;
                PluginInfoData info = (PluginInfoData) videoItem.getTag();
                TextView statusTextView = (TextView) videoItem.findViewById(R.id.plugin_item_status);
                info.installed = true; // 插件下载完成，则认为是安装成功！
                statusTextView.setText(R.string.plug_in_manage_status_installed);
                ImageView pluginIcon = (ImageView) videoItem.findViewById(R.id.plugin_item_icon);

                // The icon is swapped for the plugin's own icon, taken from info.iconResId.
                Drawable downloadDrawable = ColorUtil.getDrawable(info.iconResId);

                pluginIcon.setBackgroundDrawable(downloadDrawable);
            } else if (pluginId.equals("0203")) {
                RelativeLayout extraItem = pluginManagement.extraItem;
                PluginInfoData info = (PluginInfoData) extraItem.getTag();
                TextView statusTextView = (TextView) extraItem.findViewById(R.id.plugin_item_status);
                info.installed = true; // 插件下载完成，则认为是安装成功！
                statusTextView.setText(R.string.plug_in_manage_status_installed);
                ImageView pluginIcon = (ImageView) extraItem.findViewById(R.id.plugin_item_icon);

                Drawable downloadDrawable = ColorUtil.getDrawable(info.iconResId);

                pluginIcon.setBackgroundDrawable(downloadDrawable);
            } else if (pluginId.equals("0402") || pluginId.equals("0401")) {
                // 如果是语音合成的两类，要修改ui
                pluginManagement.refreshTtsItem();
            }
        }

    }
}
