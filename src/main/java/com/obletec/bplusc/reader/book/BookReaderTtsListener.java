/*
 * Receives speech-synthesizer callbacks for a BookReader and applies them to the reader's fields
 * and views. Progress callbacks map each spoken range to a page position and move the voice
 * highlight. Completion either stops, reads on with the next block, or handles the error by
 * switching voice source, reinitialising, or reporting the code. The listener holds no state of
 * its own: it reads and writes the reader's fields and BookReader statics directly, so flags such
 * as hasPendingLoad, chapterPrepared and ttsPlaying decide which branch each callback takes.
 */
package com.obletec.bplusc.reader.book;

import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.reader.TtsNotification;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.LoadingDialog;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.norvovik.client.R;

class BookReaderTtsListener implements SynthesizerListener {

    final BookReader reader;

    BookReaderTtsListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onBufferProgress(int start, int end, int total, String info) {
    }

    @Override
    public void onCompleted(SpeechError error) {
        
        // -1 never equals a located index, so the next progress callback with a non-negative index
        // redraws the highlight.
        reader.highlightIndex = -1;// 恢复正常样式高亮
        Logger.log("zc_1", "BookReader.mSynListener.onCompleted(), entered");

        // Set on every completion, with or without an error, before the branches below run.
        reader.isSpeakingPending = true;
        reader.contentDisplayView.clearVoice();
        reader.ttsMoreView.updatePlayStatus(false, false, reader.hasPendingLoad);
        TtsNotification.getInstance(BookReader.instance).showPlayButton();
        // With no pending load, reading simply stops here. Otherwise a null error means the text
        // finished normally.
        if (!reader.hasPendingLoad) {
            Logger.log("TTSPlayer", "BookReader.mSynListener.onEnd(), stoped");
        } else if (error == null) {
            Logger.log("TTSPlayer", "BookReader.mSynListener.onEnd(), nextPage");
            // Reads on: lastSyncIndex is reset to 0, the speech text is fetched, then
            // appendNextBlock runs, and the fetched text is spoken.
            reader.lastSyncIndex = 0;
            String text = reader.getSpeechText(false, false);
            reader.appendNextBlock();
            reader.speakText(text);
        } else if (reader.chapterPrepared) {
            Logger.log("TTSPlayer", "BookReader.mSynListener.onEnd(), onlineVoice, error=" + error.getErrorCode() + ", " + error.getErrorDescription());
            int errorCode = error.getErrorCode();
            // Codes outside this fixed set keep the current voice source. Among them only 10503
            // with the network up calls initSynthesizer(true) and returns. The rest fall through
            // to the loading dialog below.
            if (errorCode != 10204 && errorCode != 10202 && errorCode != 20001 && errorCode != 10114
                    && errorCode != 10205 && errorCode != 10108 && errorCode != 20002) {
                if (NetworkManager.getInstance().isNetworkAvailable() && error.getErrorCode() == 10503) {
                    reader.initSynthesizer(true);
                    return;
                }
            } else {
                // For codes in the set, an installed TTS plugin means a toast and
                // switchVoiceSource(false) before returning. Without it, the network hint is shown
                // and speaking pauses before the dialog step.
                if (PluginUtils.isTtsInstalled()) {
                    Toast.makeText(reader, R.string.tts_turn_to_local_text, Toast.LENGTH_SHORT).show();
                    reader.switchVoiceSource(false);
                    return;
                }
                Toast.makeText(reader, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
                reader.pauseSpeaking2();
            }
            // A new LoadingDialog replaces floatingView2 on each pass. It is shown and the code is
            // sent only while the network is available, and dismissed otherwise.
            try {
                reader.floatingView2 = new LoadingDialog(BookReader.instance, false, false);
                if (NetworkManager.getInstance().isNetworkAvailable()) {
                    reader.floatingView2.show();
                    reader.sendErrorMessage(error.getErrorCode());
                } else {
                    reader.floatingView2.dismiss2();
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // Only a non-null error reaches here, because a null error with a pending load took
            // the earlier branch. Code 11202 reinitialises the speech utility, and any other code
            // goes to sendErrorMessage.
            Logger.log("TTSPlayer", "BookReader.mSynListener.onEnd(), localVoice, error=" + error.getErrorCode() + ", " + error.getErrorDescription());
            if (error != null && error.getErrorCode() == 11202) {
                reader.initSpeechUtility();
            } else {
                reader.sendErrorMessage(error.getErrorCode());
            }
        }

    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        Logger.log("zc_1", "BookReader.mSynListener.onEvent(), entered");
    }

    @Override
    public void onSpeakBegin() {
        reader.contentDisplayView.clearVoice();
        Logger.log("zc_1", "BookReader.mSynListener.onPlayBegin(), entered");
        // The first begin before TTS setup marks it pending; later begins skip this.
        if (!reader.isTtsSetup) {
            reader.markTtsPending();
        }
        // The TTS hint appears at most once, because firstLoad is cleared, and only off Wi-Fi with
        // the chapter prepared and a toolbar present.
        if (reader.toolsBar != null && !"WIFI".equals(NetworkManager.getNetState())) {
            if (reader.chapterPrepared && reader.firstLoad) {
                reader.firstLoad = false;
                reader.toolsBar.showTtsHint();
            }
        }
    }

    @Override
    public void onSpeakPaused() {
        Logger.log("zc_1", "BookReader.mSynListener.onPlayPaused(), entered");
        reader.contentDisplayView.clearVoice();
    }

    @Override
    public void onSpeakProgress(int arg0, int begPos, int endPos) {
        // Runs on every progress tick, so progress alone keeps the pending mark set.
        reader.markTtsPending();
        try {

            // ttsPlaying is consumed here: the first tick after it is set switches the play
            // controls to playing and shows the notification, and later ticks skip this block.
            if (reader.ttsMoreView != null && reader.ttsPlaying) {
                reader.ttsPlaying = false;
                reader.ttsMoreView.updatePlayStatus(true, reader.ttsPlaying, reader.hasPendingLoad);
                TtsNotification.getInstance(reader).show();
            }
            if (reader.readerPageHelper != null) {
                int currentIndex = 0;
                {
                    // locateSpeakIndex turns the engine's position and range into a text index on
                    // the current page.
                    currentIndex = reader.readerPageHelper.locateSpeakIndex(reader.currentPage,
                        arg0,
                        begPos,
                        endPos,
                        BookReader.sPendingReload);
                }

                // In the reload mode the raw begPos and endPos go to setVoiceArea unchanged.
                if (BookReader.sPendingReload) {
                    reader.contentDisplayView.setVoiceArea(currentIndex, begPos, endPos, BookReader.sPendingReload);
                } else {

                    // The range is shifted to start at the located index, for example index 120
                    // with begPos 10 and endPos 25 highlights 120 to 135. It is redrawn only when
                    // the index changes or the TOC flag forces one redraw.
                    int mCurrentIndexPlusEndPos = currentIndex + (endPos - begPos);
                    if (reader.highlightIndex != currentIndex || reader.isTocVisible) {
                        reader.highlightIndex = currentIndex;
                        reader.contentDisplayView.setVoiceArea(currentIndex,
                            currentIndex,
                            mCurrentIndexPlusEndPos,
                            BookReader.sPendingReload);
                        if (reader.isTocVisible) {
                            reader.isTocVisible = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in the highlight update is printed and dropped, so speech continues.
            e.printStackTrace();
        }
    }

    @Override
    public void onSpeakResumed() {
        Logger.log("zc_1", "BookReader.mSynListener.onSpeakResumed(), entered");
    }
}
