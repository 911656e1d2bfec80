/*
 * Turns speech-control actions from the reader UI into calls on LocalBookReader and saves speech
 * settings after every action, whichever branch ran. Source switches, finish and play/pause first
 * save voice settings. Then they switch source, stop, pause or restart the synthesizer, keeping
 * the reader flags ttsActive, ttsPaused and firstRun in step with the player view and the
 * notification. onReaderAction wraps changeVoice in the same two saves.
 */
package com.obletec.bplusc.reader.localbook;

import android.view.View;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.TtsActionListener;
import com.obletec.bplusc.reader.TtsNotification;
import com.obletec.bplusc.reader.book.TtsDisconnectDialog;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.norvovik.client.R;

class TtsEventListener implements TtsActionListener {
    private final LocalBookReader reader;

    TtsEventListener(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onTtsAction(ReaderAction action) {
        switch (action) {
            case TTS_LOCAL:
                reader.saveVoiceSettings();
                // false selects the local voice source and true (TTS_ONLINE) the online one,
                // matching the fallback to local in the synthesizer listener.
                reader.switchVoiceSource(false);
                break;
            case TTS_ONLINE:
                reader.saveVoiceSettings();
                reader.switchVoiceSource(true);
                break;
            case TTSFINISHBUTTON:
                reader.saveVoiceSettings();
                reader.stopTts();
                // Both toolbar steps check for null: open popups and panels close first, then a
                // visible toolbar is hidden.
                if (this.reader.toolsBar != null && reader.toolsBar.hasPanelShowing()) {
                    this.reader.toolsBar.dismissPopupsAndPanel();
                }
                if (this.reader.toolsBar != null && !reader.toolsBar.isHidden()) {
                    this.reader.toolsBar.toggle();
                }
                break;
            case TTSPLAYBUTTON:
                // Without a synthesizer the play button does nothing except the final
                // saveTtsSettings.
                if (this.reader.speechSynthesizer != null) {
                    reader.saveVoiceSettings();

                    // The play state picks the action: "1" or "2" pauses, "3" calls
                    // restartTts(false), "4" stops and calls restartTts(true), and any other value
                    // does nothing.
                    String ttsState = this.reader.speechSynthesizer.getParameter("tts_play_state");
                    if (ttsState.equals("2") || ttsState.equals("1")) {
                        // 点了暂停
                        this.reader.speechSynthesizer.pauseSpeaking();

                        reader.ttsActive = true;
                        reader.ttsPaused = true;
                        // Setting firstRun again lets the next onSpeakBegin show the network hint
                        // once more on a non-WiFi online voice.
                        reader.firstRun = true;
                        if (this.reader.ttsMoreView != null) {
                            this.reader.ttsMoreView.updatePlayStatus(false, false, reader.ttsActive);
                        }
                        TtsNotification.getInstance(reader.context).showPlayButton();
                    } else {
                        // 点了继续
                        if (reader.cloudVoice && !NetworkManager.getInstance().isNetworkAvailable()) {
                            // 在线语音时没网了，要提示用户
                            if (this.reader.readerDialog != null && this.reader.readerDialog.isShowing()) {
                                this.reader.readerDialog.dismiss();
                            }

                            TtsNotification.getInstance(reader.context).showPlayButton();
                            TtsDisconnectDialog ttsDisconnectDialog = new TtsDisconnectDialog(reader);
                            this.reader.readerDialog = new ReaderDialog(reader, 0, 2);
                            this.reader.readerDialog.setCustomContent(ttsDisconnectDialog)
                                    .setOkButton(R.string.button_retry, new TtsRetryClickListener(this))
                                    .setCancelButton(R.string.button_cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The cancel handler reads the reader field when clicked, so
                                    // it dismisses whatever dialog is stored at that moment.
                                    if (TtsEventListener.this.reader.readerDialog != null) {
                                        TtsEventListener.this.reader.readerDialog.dismiss();
                                    }
                                }
                            });
                            this.reader.readerDialog.setCancelable(true);
                            this.reader.readerDialog.show();
                        } else {
                            // Restarts happen only when isListeningBook() is true; otherwise
                            // continuing does nothing.
                            if (reader.isListeningBook()) {
                                if (ttsState.equals("3")) {
                                    // 直接进行播放
                                    this.reader.recordListening = false;
                                    this.reader.restartTts(false);
                                    this.reader.recordListening = true;

                                    reader.ttsActive = true;
                                    reader.ttsPaused = false;
                                    if (this.reader.ttsMoreView != null) {
                                        this.reader.ttsMoreView.updatePlayStatus(true, false, reader.ttsActive);
                                    }
                                    TtsNotification.getInstance(reader.context).show();
                                } else if (ttsState.equals("4")) {
                                    reader.stopTts();
                                    this.reader.restartTts(true);
                                    TtsNotification.getInstance(reader.context).show();
                                }
                            }
                        }
                    }
                }
                break;
            case TTSMOREBUTTON:
                if (this.reader.ttsMoreView != null) {
                    this.reader.ttsMoreView.showMoreView(reader.cloudVoice);
                }
                break;
            case TIMER10:
            case TIMER30:
            case TIMER60:
            case TIMER120:
                // All four timer actions reach setSleepTimer with the action unchanged.
                reader.setSleepTimer(action);
                break;
            default:
                break;
        }
        // Runs after every action, including ones the switch ignores.
        reader.saveTtsSettings();
    }

    @Override
    public void onReaderAction(ReaderAction action) {
        reader.saveVoiceSettings();
        reader.changeVoice(action);
        reader.saveTtsSettings();
    }
}
