/*
 * Forwards app-wide broadcasts to one LocalBookReader and ignores them all while the reader is
 * closing. A successful plugin unzip reloads fonts or offers the voice plugin install. A
 * connectivity change resumes online speech. A preset-book deletion removes the open book from the
 * database. A media-player broadcast pauses speech.
 */
package com.obletec.bplusc.reader.localbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.plugin.PluginDownloadCompleteDialog;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.reader.book.FontManager;
import com.obletec.bplusc.util.StringUtils;

class ReaderBroadcastReceiver extends BroadcastReceiver {
    private final LocalBookReader reader;

    ReaderBroadcastReceiver(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (reader.closing) {
            return;
        }

        String intentAction = intent.getAction();
        if ("PLUGIN_UNZIP_COMPLETEDcom.norvovik.client".equals(intentAction)) {
            String pluginId = intent.getStringExtra("PLUGIN_ID_TAG");
            String isSuccess = intent.getStringExtra("PLUGIN_IS_SUCCESS");
            // Success is a string extra: null, "" and "false" all count as failure, and any other
            // value goes on.
            if (pluginId != null && isSuccess != null && !isSuccess.equals("") && !isSuccess.equals("false")) {
                if (pluginId.startsWith("03")) {
                    // 字体插件下载完成之后的操作
                    FontManager.getInstance().loadFonts("/sdcard/com.norvovik.client/Fonts/");
                    // The new font list goes to the settings view only if that view exists.
                    if (reader.displaySettingView != null) {
                        reader.displaySettingView.setFonts(FontManager.getInstance().getFonts());
                    }
                } else if (pluginId.startsWith("04")) {
                    // The dialog appears only while this reader is the current activity, and it is
                    // built on the static LocalBookReader.instance rather than the reader field.
                    if (CMActivity.getCurrentActivity() instanceof LocalBookReader) {
                        // 语音插件下载完成之后的操作
                        try {
                            final PluginInfoData pluginInfo = PluginUtils.loadPluginInfo(LocalBookReader.instance, pluginId);
                            final PluginDownloadCompleteDialog dialog = new PluginDownloadCompleteDialog(LocalBookReader.instance);
                            dialog.setTitleResId(pluginInfo.name);
                            // PluginInstallClickListener gets this receiver, the dialog and the
                            // plugin id; cancel only dismisses.
                            dialog.setOkListener(new PluginInstallClickListener(this, dialog, pluginId)).setCancelListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intentAction)) {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) LocalBookReader.instance.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // A null active network or one not yet CONNECTED skips the resume.
            if (activeNetworkInfo != null && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                // Resumes only speech from the online source that is active and not paused by the
                // user.
                if (reader.cloudVoice && reader.ttsActive && !reader.ttsPaused) {
                    reader.resumeTts();
                }
            }
        } else if ("action_preset_book_delcom.norvovik.client".equals(intentAction)) {
            String deletedId = intent.getStringExtra("CONTENT_ID_TAG");
            // All three must hold (non-empty id, a preset book, and an id equal to the open
            // contentId); any other deletion is ignored.
            if (!StringUtils.isEmpty(deletedId) && reader.presetBook
                    && reader.contentId != null && reader.contentId.equals(deletedId)) {
                reader.deleteBookFromDb();
            }
        } else if (intentAction.equals("PLAY_MEDIAPLAYERcom.norvovik.client")) {
            reader.pauseTts();
        }
    }
}
