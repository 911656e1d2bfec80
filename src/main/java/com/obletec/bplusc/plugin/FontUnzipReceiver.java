/*
 * Reacts to the broadcast that reports the end of a font unzip. It finds the font's row in the
 * static FontManagement.pluginViews map by the PLUGIN_ID_TAG extra and updates the PluginInfoData
 * held in the row's tag. It then redraws the row through FontManagement.updateItemStatus. Success
 * marks the font installed and usable. Failure clears the installed flag, resets the version to
 * "0.0" and returns the row to CAN_DOWNLOAD, so a later tap downloads it again.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.obletec.bplusc.plugin.model.PluginInfoData;

/**
 * 对字体解压之后的结果接收.
 */
class FontUnzipReceiver extends BroadcastReceiver {
    final FontManagement fontManagement;

    /**
     * 构造函数，初始化数据。
     */
    FontUnzipReceiver(FontManagement fontManagement) {
        this.fontManagement = fontManagement;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        String pluginId;
        String isSuccess;
        pluginId = intent.getStringExtra("PLUGIN_ID_TAG");
        isSuccess = intent.getStringExtra("PLUGIN_IS_SUCCESS");
        // The id and the success flag must both be non-empty and the views map must exist;
        // otherwise the broadcast is dropped.
        if (pluginId == null || "".equals(pluginId) || isSuccess == null || "".equals(isSuccess)
                || FontManagement.pluginViews == null) {
            return;
        }
        // The font's row holds its info as the tag; an id without a row is ignored.
        RelativeLayout item = (RelativeLayout) FontManagement.pluginViews.get(pluginId);
        PluginInfoData info = item == null ? null : (PluginInfoData) item.getTag();
        if (info == null) {
            return;
        }
        // Any other action is ignored after the lookup.
        if (action.equals("PLUGIN_UNZIP_COMPLETEDcom.norvovik.client")) {
            // The flag is compared exactly and case-sensitively; a value other than "true" or
            // "false" changes nothing.
            if (isSuccess.equals("true")) {
                // 判断已安装成功
                if (pluginId.equals("0301")) { // 宋体
                    info.installed = true;
                    // The row fetched again here is the same `item` found above, since pluginId
                    // equals the literal.
                    FontManagement.updateItemStatus(
                            (RelativeLayout) FontManagement.pluginViews.get("0301"),
                            PluginStatus.CAN_USE);
                } else if (pluginId.equals("0302")) { // 楷体
                    info.installed = true;
                    FontManagement.updateItemStatus(
                            (RelativeLayout) FontManagement.pluginViews.get("0302"),
                            PluginStatus.CAN_USE);
                } else if (pluginId.equals("0303")) { // 圆体
                    info.installed = true;
                    FontManagement.updateItemStatus(
                            (RelativeLayout) FontManagement.pluginViews.get("0303"),
                            PluginStatus.CAN_USE);
                } else if (pluginId.equals("0304")) { // 黑体
                    info.installed = true;
                    FontManagement.updateItemStatus(
                            (RelativeLayout) FontManagement.pluginViews.get("0304"),
                            PluginStatus.CAN_USE);
                }
            } else if (isSuccess.equals("false")) {
                // 安装失败
                if (pluginId.equals("0301")) { // 宋体
                    info.installed = false;
                    // The version is reset to "0.0" alongside CAN_DOWNLOAD, so the row reads as
                    // not yet downloaded.
                    info.version = "0.0";
                    FontManagement.updateItemStatus(
                            (RelativeLayout) FontManagement.pluginViews.get("0301"),
                            PluginStatus.CAN_DOWNLOAD);
                } else if (pluginId.equals("0302")) { // 楷体
                    info.installed = false;
                    info.version = "0.0";
                    FontManagement.updateItemStatus(
                            (RelativeLayout) FontManagement.pluginViews.get("0302"),
                            PluginStatus.CAN_DOWNLOAD);
                } else if (pluginId.equals("0303")) { // 圆体
                    info.installed = false;
                    info.version = "0.0";
                    FontManagement.updateItemStatus(
                            (RelativeLayout) FontManagement.pluginViews.get("0303"),
                            PluginStatus.CAN_DOWNLOAD);
                } else if (pluginId.equals("0304")) { // 黑体
                    info.installed = false;
                    info.version = "0.0";
                    FontManagement.updateItemStatus(
                            (RelativeLayout) FontManagement.pluginViews.get("0304"),
                            PluginStatus.CAN_DOWNLOAD);
                }
            }
        }
    }
}
