package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.media.AudioManager;

/**
 * Holds the audio focus while a book is read aloud. Focus changes reach the listener as the
 * "...audiofocusManager.losefocus_bplusc" / "getfocus_bplusc" actions (AudioFocusListener).
 */
public class ListeningBookHelper {

    /**
     * One helper per process, made by the first getInstance call and kept afterwards.
     */
    private static ListeningBookHelper instance;

    private final AudioManager audioManager;
    private final AudioFocusListener focusListener = new AudioFocusListener(this);
    ListeningBookListener listener;
    private boolean hasFocus;

    private ListeningBookHelper(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized ListeningBookHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is held so the singleton does not keep an activity alive.
            // The given context is used only when that one is null.
            instance = new ListeningBookHelper(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void setListener(ListeningBookListener listener) {
        this.listener = listener;
    }

    /** Takes the audio focus (true) or gives it up (false); true when the focus is held. */
    public boolean requestAudioFocus(boolean request) {
        // With no audio service, nothing is requested and the focus is reported as not held.
        if (audioManager == null) {
            return false;
        }
        if (request) {
            // hasFocus is true only for a granted request. Any other result leaves it false.
            hasFocus = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        } else {
            audioManager.abandonAudioFocus(focusListener);
            // Cleared whatever abandonAudioFocus returns.
            hasFocus = false;
        }
        return hasFocus;
    }

    public boolean setEnabled(boolean enabled) {
        return requestAudioFocus(enabled);
    }

    /**
     * The same as requestAudioFocus, with the result dropped.
     */
    public void setActive(boolean active) {
        requestAudioFocus(active);
    }

    /** "action_audiofucusnamager_get..." takes the focus before another player starts. */
    public void sendAction(String action) {
        // Any other action, or null, is ignored.
        if (action != null && action.startsWith("action_audiofucusnamager_get")) {
            requestAudioFocus(true);
        }
    }

    public void stop() {
        requestAudioFocus(false);
    }

    public void release() {
        // The focus is given up first, then the listener is dropped so no later focus action
        // reaches it.
        stop();
        listener = null;
    }
}
