/*
 * Handles the plugin-unzip-complete broadcast for the more-settings screen. A successful font
 * plugin triggers a font reload and a list refresh. A successful plugin of the other handled kind
 * offers an apply dialog, but only when that screen is in front.
 */
package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.plugin.PluginDownloadCompleteDialog;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.plugin.model.PluginInfoData;

/**
 * 插件解压完成广播接收器
 */
class PluginUnzipReceiver extends BroadcastReceiver {

    final ReaderSettingMoreActivity activity;

    PluginUnzipReceiver(ReaderSettingMoreActivity a) {
        activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("PLUGIN_UNZIP_COMPLETEDcom.norvovik.client".equals(intent.getAction())) {
            final String pluginID = intent.getStringExtra("PLUGIN_ID_TAG");
            final String isSuccess = intent.getStringExtra("PLUGIN_IS_SUCCESS");

            // Success requires both extras to be present and the flag to be neither empty nor
            // exactly "false"; any other value, such as "true", counts as success.
            if ((null != pluginID) //
                    && (null != isSuccess) //
                    && (false == isSuccess.equals("")) //
                    && (false == isSuccess.equals("false"))) {
                // 对插件的ID进行判断
                // 字体插件ID的匹配规则为03开头
                if (pluginID.startsWith("03")) {
                    // Fonts are reloaded from the fixed directory before refreshFontItems, so the
                    // refreshed list includes the newly unpacked ones.
                    FontManager.getInstance().loadFonts("/sdcard/com.norvovik.client/Fonts/");
                    // 如果字体解压成功后，重新加载，并且刷新列表
                    activity.refreshFontItems();
                }
                else if(pluginID.startsWith("04")) {
                    // The dialog is shown only when the settings activity is the current activity;
                    // otherwise nothing happens for this broadcast.
                    if (CMActivity.getCurrentActivity() instanceof ReaderSettingMoreActivity) {
                        try {
                            // 当前页面为设置页时弹出确定/取消提示框
                            final PluginInfoData infoData = PluginUtils.loadPluginInfo(activity.context, pluginID);
                            final PluginDownloadCompleteDialog dialog = new PluginDownloadCompleteDialog(activity.context);
                            dialog.setTitleResId(infoData.name);
                            dialog.setOkListener(new PluginApplyClickListener(this, dialog, pluginID))
                                    .setCancelListener(new PluginCancelClickListener(this, dialog));
                            dialog.show();
                        } catch (Exception e) {
                            // Any failure while loading plugin info or building the dialog is
                            // printed and swallowed, and no dialog appears.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

}
