/*
 * Relays Android audio focus changes to the owning ListeningBookHelper's listener as action
 * strings through notifyAction, logging each one.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.media.AudioManager;

import com.obletec.bplusc.util.Logger;

class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final ListeningBookHelper owner;

    AudioFocusListener(ListeningBookHelper manager) {
        owner = manager;
    }

    @Override
    public void onAudioFocusChange(int status) {
        switch (status) {
        // 临时性失去，应该回复焦点后须重新播放；例如，来电等
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        // Temporary loss, including the duckable kind, sends the same lose-focus action as
        // permanent loss below, so the receiver cannot tell them apart by the action alone.
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            Logger.d("ListeningBook", "AudioFocusManager  AUDIOFOCUS_LOSS temp");
            owner.listener.notifyAction("com.norvovik.client.linsteningbook.audiofocusManager.losefocus_bplusc");
            break;
        // 重新获得
        case AudioManager.AUDIOFOCUS_GAIN:
            Logger.d("ListeningBook", "AudioFocusManager  regain focus");
            owner.listener.notifyAction("com.norvovik.client.linsteningbook.audiofocusManager.getfocus_bplusc");
            break;
        // 失去主动放弃，须停止播放；例如，另一个App启动音乐
        case AudioManager.AUDIOFOCUS_LOSS:
            Logger.d("ListeningBook", "AudioFocusManager  AUDIOFOCUS_LOSS permanent");
            owner.listener.notifyAction("com.norvovik.client.linsteningbook.audiofocusManager.losefocus_bplusc");
            break;
        // Any other focus code is ignored.
        default:
            break;
        }
    }
}
