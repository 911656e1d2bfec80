/*
 * Keeps the reader's highlight, player view and notification in step with speech synthesizer
 * callbacks. Progress ticks map the synthesizer's positions onto a page offset through
 * bookmarkHelper and move the highlighted voice area. Completion speaks the next page, stops at
 * the end of the book, or handles an error, falling back from online to local voice when the local
 * plugin is installed. It reads and writes reader flags such as ttsActive, ttsStarted, firstRun,
 * lastOffset and offsetDirty, which TtsEventListener also changes.
 */
package com.obletec.bplusc.reader.localbook;

import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.reader.TtsNotification;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.LoadingDialog;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.norvovik.client.R;

class TtsSynthesizerListener implements SynthesizerListener {
    private final LocalBookReader reader;

    TtsSynthesizerListener(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onSpeakBegin() {
        // Any old highlight is cleared first; markPendingVoiceRestore runs only once content has
        // loaded.
        this.reader.contentView.clearVoice();
        if (reader.contentLoaded) {
            reader.markPendingVoiceRestore();
        }

        // 在线语音且不是 WiFi 时，提示一次网络情况
        if (this.reader.toolsBar != null && !"WIFI".equals(NetworkManager.getNetState())) {
            if (reader.cloudVoice && reader.firstRun) {
                reader.firstRun = false;
                this.reader.toolsBar.showTtsHint();
            }
        }
    }

    @Override
    public void onSpeakPaused() {
        this.reader.contentView.clearVoice();
    }

    @Override
    public void onSpeakResumed() {

    }

    @Override
    public void onBufferProgress(int progress, int beginPos, int endPos, String info) {

    }

    @Override
    public void onSpeakProgress(int progress, int beginPos, int endPos) {
        // Runs on every progress tick, before any guard.
        reader.markPendingVoiceRestore();
        try {
            // ttsStarted is used once: the first tick after it is set clears it and marks the
            // player view as playing.
            if (this.reader.ttsMoreView != null && this.reader.ttsStarted) {
                this.reader.ttsStarted = false;
                this.reader.ttsMoreView.updatePlayStatus(true, this.reader.ttsStarted, reader.ttsActive);
            }

            if (this.reader.bookmarkHelper != null) {
                // locateSpeakIndex turns the synthesizer's progress and positions into an offset
                // on the current page.
                int offset = this.reader.bookmarkHelper.locateSpeakIndex(this.reader.currentPage, progress, beginPos, endPos, BookReader.sPendingReload);
                if (BookReader.sPendingReload) {
                    this.reader.contentView.setVoiceArea(offset, beginPos, endPos, BookReader.sPendingReload);
                } else {
                    // The highlight keeps the spoken length: offset 120 with beginPos 10 and
                    // endPos 25 gives 120 to 135.
                    int offsetEnd = offset + (endPos - beginPos);
                    // The area is redrawn only when the offset moves or offsetDirty forces it, so
                    // repeated ticks on one span draw once.
                    if (this.reader.lastOffset != offset || this.reader.offsetDirty) {
                        this.reader.lastOffset = offset;
                        this.reader.contentView.setVoiceArea(offset, offset, offsetEnd, BookReader.sPendingReload);
                        if (this.reader.offsetDirty) {
                            this.reader.offsetDirty = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompleted(SpeechError error) {
        this.reader.contentView.clearVoice();
        if (this.reader.ttsMoreView != null) {
            this.reader.ttsMoreView.updatePlayStatus(false, false, reader.ttsActive);
        }
        // The play button is shown on every completion, even when the next page will be spoken.
        TtsNotification.getInstance(reader).showPlayButton();
        // ttsActive false means speech was stopped, so completion ends here.
        if (!reader.ttsActive) {
            Logger.debug("TTSPlayer", "BookReader.mSynListener.onEnd(), stoped");
            return;
        }

        if (error == null) {
            Logger.debug("TTSPlayer", "BookReader.mSynListener.onEnd(), nextPage");

            // 读完了当前页，读下一页
            this.reader.speakIndex = 0;

            // 全书读完了
            if (this.reader.pageDataProvider != null && this.reader.pageDataProvider.isAtEnd()) {
                if (reader.presetBook) {
                    // 还有下一本，则提示打开下一本
                    this.reader.showPresetBookDialog();
                } else {
                    // 提示已经到了结尾
                    this.reader.showToast(this.reader.getString(R.string.bookreader_reach_end));
                }
            } else {
                // 通知朗读下一页
                String text = this.reader.getSpeechText(false, false);
                // Parameters are refreshed before speakText, whose own completion returns here, so
                // reading goes on page by page.
                this.reader.updateSpeechParams();
                this.reader.speakText(text);
            }
        } else {
            if (reader.cloudVoice) {
                Logger.debug("TTSPlayer", "BookReader.mSynListener.onEnd(), onlineVoice, error=" + error.getErrorCode() + ", " + error.getErrorDescription());
                int error_code = error.getErrorCode();
                // For these online error codes speech switches to the local voice and returns when
                // its plugin is installed; otherwise a network hint shows, speech pauses and the
                // code still reaches the loading dialog below.
                if (error_code == 10204 || error_code == 10202 || error_code == 20001 || error_code == 10114 || error_code == 10205 || error_code == 10108 || error_code == 20002) {
                    if (PluginUtils.isTtsInstalled()) {
                        Toast.makeText(this.reader, R.string.tts_turn_to_local_text, Toast.LENGTH_SHORT).show();
                        this.reader.switchVoiceSource(false);
                        return;
                    } else {
                        Toast.makeText(this.reader, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
                        reader.pauseTts();
                    }
                }
                try {
                    LoadingDialog loadingDialog = new LoadingDialog(LocalBookReader.instance, false, false);
                    // With a network the loading dialog shows and the code goes to
                    // sendErrorMessage; without one, dismiss2 runs and nothing is sent.
                    if (NetworkManager.getInstance().isNetworkAvailable()) {
                        loadingDialog.show();
                        this.reader.sendErrorMessage(error.getErrorCode());
                    } else {
                        loadingDialog.dismiss2();
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                Logger.debug("TTSPlayer", "BookReader.mSynListener.onEnd(), localVoice, error=" + error.getErrorCode() + ", " + error.getErrorDescription());
                // Local error 11202 re-initialises the speech utility instead of reporting the
                // error.
                if (error != null && error.getErrorCode() == 11202) {
                    reader.initSpeechUtility();
                } else {
                    this.reader.sendErrorMessage(error.getErrorCode());
                }
            }
        }
    }

    @Override
    public void onEvent(int what, int arg1, int arg2, Bundle bundle) {

    }
}
