package com.obletec.bplusc.reader.listeningbook;

import android.os.Handler;
import android.os.Looper;

/**
 * The read-aloud sleep timer: start(ms) counts down on the main thread and then tells the
 * callback that the time is up; starting again replaces the running count-down.
 */
public class SleepTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * There is one task object, so removeCallbacks can find the posted count-down and drop it.
     */
    private final Runnable timeUp = new SleepTimerTask(this);
    private ListeningBookCallback callback;

    public void setCallback(ListeningBookCallback callback) {
        this.callback = callback;
    }

    public void start(long millis) {
        // Any pending count-down is dropped first, so only the latest start fires.
        handler.removeCallbacks(timeUp);
        handler.postDelayed(timeUp, millis);
    }

    public void cancel() {
        handler.removeCallbacks(timeUp);
    }

    public void stop() {
        cancel();
    }

    public void release() {
        cancel();
        // The timer then keeps no reference to the callback.
        callback = null;
    }

    void onTimeUp() {
        // A missing callback makes the time-up a no-op.
        if (callback != null) {
            callback.onTimeUp();
        }
    }
}
