/*
 * Reacts to the broadcast that reports the end of a TTS voice unzip. When the voice's row is in
 * TTSManagement.pluginItemMap, success marks the voice installed and puts the row straight into
 * USING. Failure resets the version to "0.0" and returns the row to CAN_DOWNLOAD. Separately, any
 * successful "04" id shows a PluginDownloadCompleteDialog while a reader is open or startTtsOnOpen
 * is set. Its buttons use TtsCompleteOkListener and TtsCompleteCancelListener.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.localbook.LocalBookReader;

/**
 * 对TTS插件解压之后的结果接收.
 */
class TtsUnzipReceiver extends BroadcastReceiver {
    /**
     * The screen used as the dialog's context and read for startTtsOnOpen.
     */
    final TTSManagement ttsManagement;

    TtsUnzipReceiver(TTSManagement ttsManagement) {
        this.ttsManagement = ttsManagement;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String pluginId;
        String isSuccess;
        if ("PLUGIN_UNZIP_COMPLETEDcom.norvovik.client".equals(action)) {

            pluginId = intent.getStringExtra("PLUGIN_ID_TAG");
            isSuccess = intent.getStringExtra("PLUGIN_IS_SUCCESS");
            // An empty id is not rejected here; it simply finds no row.
            if (pluginId == null || isSuccess == null || "".equals(isSuccess)) {
                return;
            }
            // The voice's row holds its info as the tag; an id without a row gets none.
            RelativeLayout item = TTSManagement.pluginItemMap == null ? null
                    : (RelativeLayout) TTSManagement.pluginItemMap.get(pluginId);
            PluginInfoData info = item == null ? null : (PluginInfoData) item.getTag();
            // The row update needs both the map and the info; the dialog step below runs either
            // way.
            if (null != TTSManagement.pluginItemMap && null != info) {
                if (isSuccess.equals("true")) {
                    // 判断已安装成功
                    if (pluginId.equals("0401")) { // 男声
                        info.installed = true;
                        // Success goes straight to USING, where the font receiver uses CAN_USE.
                        TTSManagement.updateItemState((RelativeLayout) TTSManagement.pluginItemMap
                                .get("0401"), PluginStatus.USING);
                    } else if (pluginId.equals("0402")) { // 女声
                        info.installed = true;
                        TTSManagement.updateItemState((RelativeLayout) TTSManagement.pluginItemMap
                                .get("0402"), PluginStatus.USING);
                    }
                } else if (isSuccess.equals("false")) {
                    // 安装失败
                    if (pluginId.equals("0401")) { // 男声
                        info.installed = false;
                        // Resetting the version with CAN_DOWNLOAD makes the voice read as not yet
                        // downloaded.
                        info.version = "0.0";
                        TTSManagement.updateItemState((RelativeLayout) TTSManagement.pluginItemMap
                                .get("0401"), PluginStatus.CAN_DOWNLOAD);

                    } else if (pluginId.equals("0402")) { // 女声
                        info.installed = false;
                        info.version = "0.0";
                        TTSManagement.updateItemState((RelativeLayout) TTSManagement.pluginItemMap
                                .get("0402"), PluginStatus.CAN_DOWNLOAD);
                    }
                }
            }

            // TTS插件安装成功时需要显示弹窗
            if (pluginId.startsWith("04") && isSuccess.equals("true")) {
                // A reader counts as open when either reader singleton exists.
                if (BookReader.getInstance() != null || LocalBookReader.getInstance() != null
                        || ttsManagement.startTtsOnOpen) { // 阅读器打开状态下，显示弹窗
                    try {
                        PluginDownloadCompleteDialog completeDialog = new PluginDownloadCompleteDialog(
                                ttsManagement);
                        // info.name is used as a string resource id. When no row was found, info
                        // is null, and the exception from this line is caught below, so no dialog
                        // appears.
                        completeDialog.setTitleResId(info.name);
                        View.OnClickListener okListener = new TtsCompleteOkListener(this, completeDialog, pluginId);
                        View.OnClickListener cancelListener = new TtsCompleteCancelListener(this,
                                completeDialog);
                        
                        completeDialog.setOkListener(okListener).setCancelListener(cancelListener);
                        completeDialog.show();
                    } catch (Exception e) {
                        // Any failure while building or showing the dialog is printed and dropped.
                        e.printStackTrace();
                    }
                }
            }

        }
    }

}
