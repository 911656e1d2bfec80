/*
 * Handles taps on a font row. The tapped view carries its PluginInfoData as a tag, and the switch
 * on info.status is a small state machine. CAN_DOWNLOAD, PAUSE and CAN_UPDATE move to DOWNLOADING,
 * and DOWNLOADING, INSTALLING and WAITING move to PAUSE. CAN_INSTALL sends an unzip broadcast that
 * FontUnzipReceiver later answers. CAN_USE applies the font. Each step calls back into the shared
 * FontManagement, whose fields currentFontId, pendingItem, pluginList and lastActionTime it reads
 * and writes. The row is redrawn at the end with the new status.
 */
package com.obletec.bplusc.plugin;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.norvovik.client.R;

/**
 * 字体插件的点击监听。
 */
class FontItemClickListener implements View.OnClickListener {

    /**
     * The owning screen; it also serves as the Context for every Toast shown here.
     */
    final FontManagement fontManagement;

    FontItemClickListener(FontManagement fontManagement) {
        this.fontManagement = fontManagement;
    }

    @Override
    public void onClick(View v) {
        // The row's tag must be a PluginInfoData, or the cast throws; an untagged row is ignored.
        PluginInfoData info = (PluginInfoData) v.getTag();
        if (info != null) {
            Logger.debug("plug", "info.plugId:" + info.pluginId);
            // 选择默认字体时埋点
            if ("normal".equalsIgnoreCase(info.pluginId)) {
                fontManagement.currentFontId = "set_pm_font_default";
                fontManagement.startTrackOnEvent(fontManagement.currentFontId, "");
            }

            switch (info.status) {
            case CAN_DOWNLOAD: {
                // The SD card is checked before the network. Either failure returns before the
                // status changes, so the row is not redrawn.
                if (!StorageUtil.isSdcardMounted()) {
                    Toast.makeText(fontManagement, R.string.plug_in_no_sdcard_alert, Toast.LENGTH_SHORT)
                            .show();
                    return;
                } else if (!NetworkManager.getInstance().isNetworkAvailable()) {
                    // 没有网络的情况下提示用户
                    Toast.makeText(fontManagement, fontManagement.getString(R.string.network_error_hint),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The status is set first, so the final updateItemStatus shows downloading even
                // while the plugin list is still loading.
                info.status = PluginStatus.DOWNLOADING;
                // With no plugin list yet, the row is parked in pendingItem and the list is
                // requested instead of starting the download.
                if (fontManagement.pluginList != null) {
                    fontManagement.startPluginDownload((RelativeLayout) v);
                } else {
                    fontManagement.pendingItem = (RelativeLayout) v;
                    fontManagement.loadPluginList();
                }
                // Only ids 0301 to 0303 send a tracking event here; other ids download without
                // one.
                if (info.pluginId.equals("0301")) {
                    fontManagement.currentFontId = "set_pm_font_song";
                    fontManagement.startTrackOnEvent(fontManagement.currentFontId, "");
                } else if (info.pluginId.equals("0302")) {
                    fontManagement.currentFontId = "set_pm_font_regular";
                    fontManagement.startTrackOnEvent(fontManagement.currentFontId, "");
                } else if (info.pluginId.equals("0303")) {
                    fontManagement.currentFontId = "set_pm_font_optimal";
                    fontManagement.startTrackOnEvent(fontManagement.currentFontId, "");
                }
                break;
            }
            case CAN_INSTALL: {
                // Allows at most one unzip broadcast per 10,000 ms. For example, a second tap
                // 4,000 ms after the last one returns early without redrawing the row. The time is
                // recorded even if no context is available to send the broadcast.
                if ((System.currentTimeMillis() - fontManagement.lastActionTime) > 10000L) {
                    fontManagement.lastActionTime = System.currentTimeMillis();
                    // The action name has the package name appended. FontUnzipReceiver reads the
                    // matching completion action with the same PLUGIN_ID_TAG extra.
                    Intent intent = new Intent("PLUGIN_UNZIP_ACTIONcom.norvovik.client");
                    intent.putExtra("ZIP_PATH", info.filePath);
                    intent.putExtra("UNZIP_PATH", "/sdcard/com.norvovik.client/Fonts/");
                    intent.putExtra("PLUGIN_ID_TAG", info.pluginId);
                    if (HttpUtils.getContext() != null) {
                        // setPackage limits delivery to this app's own package.
                        intent.setPackage(HttpUtils.getContext().getPackageName());
                        HttpUtils.getContext().sendBroadcast(intent);
                    }
                } else {
                    return;
                }
                break;
            }
            case CAN_UPDATE: {
                // Unlike CAN_DOWNLOAD, no SD card or network check runs before an update starts
                // downloading.
                info.status = PluginStatus.DOWNLOADING;
                fontManagement.startPluginDownload((RelativeLayout) v);
                fontManagement.onFontsUpdated();
                break;
            }
            case CAN_USE: {
                // Returns without the final updateItemStatus call.
                info.status = PluginStatus.USING;
                fontManagement.onFontApplied(info);
                return;
            }
            case DOWNLOADING: {
                // DOWNLOADING, INSTALLING and WAITING all take the same path: mark the row paused
                // and stop its download.
                info.status = PluginStatus.PAUSE;
                fontManagement.pauseDownload((RelativeLayout) v);
                break;
            }
            case INSTALLING: {
                info.status = PluginStatus.PAUSE;
                fontManagement.pauseDownload((RelativeLayout) v);
                break;
            }
            case PAUSE: {
                // 没有网络的情况下提示用户
                if (!NetworkManager.getInstance().isNetworkAvailable()) {
                    Toast.makeText(fontManagement, fontManagement.getString(R.string.network_error_hint),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                info.status = PluginStatus.DOWNLOADING;
                fontManagement.startPluginDownload((RelativeLayout) v);
                break;
            }
            case WAITING: {
                info.status = PluginStatus.PAUSE;
                fontManagement.pauseDownload((RelativeLayout) v);
                break;
            }
            default: {
                break;
            }
            }
            // Reached by every branch that breaks out of the switch, including the default and the
            // throttled-install case that passed.
            fontManagement.updateItemStatus((RelativeLayout) v, info.status);
        }

    }
}
