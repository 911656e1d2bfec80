// Stand-in for iFlytek TTS (com.iflytek.cloud.SpeechSynthesizer): produces no sound. It walks the
// given text sentence by sentence at the pace set by "spd" (speed level 1-9, faster as it rises)
// and calls its listener on the main thread in the order speaking would: onSpeakBegin,
// onBufferProgress / onSpeakProgress for each span (with its character positions in the text),
// then onCompleted(null). pauseSpeaking / resumeSpeaking hold and continue the walk; stopSpeaking
// and destroy end it without onCompleted.
// "tts_play_state" reads 4 when idle, 1 while starting, 2 while speaking, 3 while paused.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    /** Returned by startSpeaking for an empty text. */
    public static final int ERROR_EMPTY_TEXT = 20009;

    private static final String STATE_SPEAKING_BEGIN = "1";
    private static final String STATE_SPEAKING = "2";
    private static final String STATE_PAUSED = "3";
    private static final String STATE_IDLE = "4";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();

    private String text;
    private SynthesizerListener listener;
    /** Character position where the next span starts. */
    private int position;
    private String state = STATE_IDLE;
    /** Counts syntheses so that callbacks of a stopped one are dropped. */
    private int session;
    private long pendingDelay;
    private long pendingPostedAt;
    private Runnable pendingStep;

    private SpeechSynthesizer() {
        params.put("spd", "5");
    }

    /** A new synthesizer; the InitListener hears onInit(0) on the main thread. */
    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        final SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    public synchronized boolean setParameter(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public synchronized String getParameter(String key) {
        if ("tts_play_state".equals(key)) {
            return state;
        }
        return params.get(key);
    }

    public synchronized boolean isSpeaking() {
        return STATE_SPEAKING.equals(state) || STATE_SPEAKING_BEGIN.equals(state);
    }

    /** Starts walking the text, ending any earlier synthesis; 0 when started. */
    public synchronized int startSpeaking(String speakText, SynthesizerListener l) {
        cancelPending();
        session++;
        if (speakText == null || speakText.length() == 0) {
            state = STATE_IDLE;
            return ERROR_EMPTY_TEXT;
        }
        text = speakText;
        listener = l;
        position = 0;
        state = STATE_SPEAKING_BEGIN;
        final int current = session;
        schedule(new Runnable() {
            @Override
            public void run() {
                SynthesizerListener target;
                synchronized (SpeechSynthesizer.this) {
                    if (current != session) {
                        return;
                    }
                    state = STATE_SPEAKING;
                    target = listener;
                }
                if (target != null) {
                    target.onSpeakBegin();
                }
                step(current);
            }
        }, 0);
        return 0;
    }

    public synchronized void pauseSpeaking() {
        if (!isSpeaking()) {
            return;
        }
        state = STATE_PAUSED;
        if (pendingStep != null) {
            handler.removeCallbacks(pendingStep);
            long elapsed = SystemClock.uptimeMillis() - pendingPostedAt;
            pendingDelay = Math.max(0, pendingDelay - elapsed);
        }
        final SynthesizerListener target = listener;
        if (target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    target.onSpeakPaused();
                }
            });
        }
    }

    public synchronized void resumeSpeaking() {
        if (!STATE_PAUSED.equals(state)) {
            return;
        }
        state = STATE_SPEAKING;
        final SynthesizerListener target = listener;
        if (target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    target.onSpeakResumed();
                }
            });
        }
        if (pendingStep != null) {
            schedule(pendingStep, pendingDelay);
        }
    }

    /** Ends the synthesis at once; the listener hears nothing more from it. */
    public synchronized void stopSpeaking() {
        cancelPending();
        session++;
        state = STATE_IDLE;
        listener = null;
        text = null;
    }

    public synchronized boolean destroy() {
        stopSpeaking();
        params.clear();
        return true;
    }

    /** Reports the next span as spoken and schedules the one after, or the end. */
    private void step(final int current) {
        final SynthesizerListener target;
        final int begin;
        final int end;
        final int percent;
        final long delay;
        synchronized (this) {
            if (current != session || text == null) {
                return;
            }
            target = listener;
            if (position >= text.length()) {
                state = STATE_IDLE;
                pendingStep = null;
                text = null;
                listener = null;
                if (target != null) {
                    target.onCompleted(null);
                }
                return;
            }
            begin = position;
            end = nextSpanEnd(text, begin);
            position = end;
            percent = (int) ((long) end * 100 / text.length());
            delay = (end - begin) * 1000L / charsPerSecond();
        }
        if (target != null) {
            target.onBufferProgress(percent, begin, end, null);
            target.onSpeakProgress(percent, begin, end);
        }
        schedule(new Runnable() {
            @Override
            public void run() {
                step(current);
            }
        }, delay);
    }

    private synchronized void schedule(Runnable r, long delay) {
        pendingStep = r;
        pendingDelay = delay;
        pendingPostedAt = SystemClock.uptimeMillis();
        if (!STATE_PAUSED.equals(state)) {
            handler.postDelayed(r, delay);
        }
    }

    private void cancelPending() {
        if (pendingStep != null) {
            handler.removeCallbacks(pendingStep);
            pendingStep = null;
        }
    }

    /** "spd", the readers' speed level 1..9 (5 normal), gives 4..12 characters a second. */
    private int charsPerSecond() {
        int spd = 5;
        try {
            spd = Integer.parseInt(params.get("spd"));
        } catch (Exception e) {
            spd = 5;
        }
        spd = Math.max(1, Math.min(9, spd));
        return 3 + spd;
    }

    /** A span ends after a sentence or clause mark or a line break, at most 40 characters on. */
    private static int nextSpanEnd(String s, int begin) {
        int limit = Math.min(s.length(), begin + 40);
        for (int i = begin; i < limit; i++) {
            char c = s.charAt(i);
            if ("。！？；，、.!?;,\n".indexOf(c) >= 0) {
                int end = i + 1;
                while (end < s.length() && Character.isWhitespace(s.charAt(end))) {
                    end++;
                }
                return end;
            }
        }
        return limit;
    }
}
