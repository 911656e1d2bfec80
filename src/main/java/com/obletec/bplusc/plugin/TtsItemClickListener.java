/*
 * Handles taps on a text-to-speech voice row and mirrors the font listener. The PluginInfoData in
 * the row's tag has its status advanced by a switch, and the matching TTSManagement action runs:
 * start, pause, or a pending download. CAN_INSTALL instead sends an unzip broadcast into the TTS
 * folder, which TtsUnzipReceiver answers. It shares currentItem, selectedId and lastClickTime with
 * TTSManagement. Each path that leaves the switch redraws the row through updateItemState.
 */
package com.obletec.bplusc.plugin;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.util.StorageUtil;
import com.norvovik.client.R;

/**
 * 语音合成插件的点击监听。
 */
class TtsItemClickListener implements View.OnClickListener {
    /**
     * The owning screen; it is also the Context for the Toasts.
     */
    final TTSManagement ttsManagement;

    TtsItemClickListener(TTSManagement ttsManagement) {
        this.ttsManagement = ttsManagement;
    }

    @Override
    public void onClick(View v) {
        // The tag must be a PluginInfoData or the cast throws; untagged rows are ignored.
        PluginInfoData info = (PluginInfoData) v.getTag();
        if (info != null) {
            switch (info.status) {
            case CAN_DOWNLOAD: {
                // SD card first, then network. Either failure returns before the status or the row
                // changes.
                if (!StorageUtil.isSdcardMounted()) {
                    Toast.makeText(ttsManagement, R.string.plug_in_no_sdcard_alert, Toast.LENGTH_SHORT)
                            .show();
                    return;
                } else if (!NetworkManager.getInstance().isNetworkAvailable()) {
                    // 没有网络的情况下提示用户
                    Toast.makeText(ttsManagement, ttsManagement.getString(R.string.network_error_hint),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                info.status = PluginStatus.DOWNLOADING;
                // When the tapped voice's entry has not come with the list yet, the item is
                // remembered and its entry asked for, so the download begins when it arrives.
                if (info.downloadUrl != null) {
                    ttsManagement.startDownload((RelativeLayout) v);
                } else {
                    ttsManagement.currentItem = (RelativeLayout) v;
                    ttsManagement.initPresenter();
                }
                // Only the two voice ids 0401 and 0402 send tracking events.
                if (info.pluginId.equals("0401")) {
                    ttsManagement.selectedId = "set_pm_TTS_man";
                    ttsManagement.startTrackOnEvent(ttsManagement.selectedId, "");
                } else if (info.pluginId.equals("0402")) {
                    ttsManagement.selectedId = "set_pm_TTS_woman";
                    ttsManagement.startTrackOnEvent(ttsManagement.selectedId, "");
                }

                break;
            }
            case CAN_INSTALL: {
                // Sends at most one unzip broadcast per 10,000 ms. For example, a tap 3,000 ms
                // after the last returns with no broadcast and no redraw.
                if ((System.currentTimeMillis() - ttsManagement.lastClickTime) > 10000L) {
                    ttsManagement.lastClickTime = System.currentTimeMillis();
                    Intent intent = new Intent("PLUGIN_UNZIP_ACTIONcom.norvovik.client");
                    intent.putExtra("ZIP_PATH", info.filePath);
                    // Unpacks into the TTS folder, whose Male and Female subfolders PluginUtils
                    // checks for the voice resources.
                    intent.putExtra("UNZIP_PATH", "/sdcard/com.norvovik.client/TTS/");
                    intent.putExtra("PLUGIN_ID_TAG", info.pluginId);
                    if (HttpUtils.getContext() != null) {
                        intent.setPackage(HttpUtils.getContext().getPackageName());
                        HttpUtils.getContext().sendBroadcast(intent);
                    }
                } else {
                    return;
                }
                break;
            }
            case CAN_UPDATE: {
                info.status = PluginStatus.DOWNLOADING;
                // No SD card or network check runs for an update.
                ttsManagement.clearPending();
                ttsManagement.startDownload((RelativeLayout) v);
                break;
            }
            case CAN_USE: {
                // Only the status changes; the method returns before updateItemState, so the row
                // is not redrawn here.
                info.status = PluginStatus.USING;
                return;
            }
            case DOWNLOADING: {
                // DOWNLOADING, INSTALLING and WAITING all pause the same way.
                info.status = PluginStatus.PAUSE;
                ttsManagement.pauseDownload((RelativeLayout) v);
                break;
            }
            case INSTALLING: {
                info.status = PluginStatus.PAUSE;
                ttsManagement.pauseDownload((RelativeLayout) v);
                break;
            }
            case PAUSE: {
                // 没有网络的情况下提示用户
                if (!NetworkManager.getInstance().isNetworkAvailable()) {
                    Toast.makeText(ttsManagement, ttsManagement.getString(R.string.network_error_hint),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                info.status = PluginStatus.DOWNLOADING;
                ttsManagement.startDownload((RelativeLayout) v);
                break;
            }
            case WAITING: {
                info.status = PluginStatus.PAUSE;
                ttsManagement.pauseDownload((RelativeLayout) v);
                break;
            }
            default: {
                break;
            }
            }
            // Redraws the row with whatever status the switch left.
            ttsManagement.updateItemState((RelativeLayout) v, info.status);
        }

    }
}
