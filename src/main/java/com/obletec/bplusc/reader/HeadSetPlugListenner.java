package com.obletec.bplusc.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Listens for the headset plug broadcast while a reader is open and runs the given callback when
 * a plugged headset is pulled out (reading aloud then pauses).
 */
public class HeadSetPlugListenner extends BroadcastReceiver {

    private final Context context;
    private final Runnable onUnplugged;
    /**
     * Starts false, so the first broadcast after registering only records the current state and
     * never fires the callback.
     */
    private boolean plugged;
    private boolean registered;

    public HeadSetPlugListenner(Context context, Runnable onUnplugged) {
        this.context = context;
        this.onUnplugged = onUnplugged;
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        registered = true;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            return;
        }
        // A "state" extra of 1 means plugged; a missing extra counts as unplugged.
        boolean nowPlugged = intent.getIntExtra("state", 0) == 1;
        // Fires only on a plugged-to-unplugged change, so repeated "unplugged" broadcasts run the
        // callback once.
        if (plugged && !nowPlugged && onUnplugged != null) {
            onUnplugged.run();
        }
        plugged = nowPlugged;
    }

    public void unregister() {
        // Unregistering twice would throw; the flag is cleared first, so a failed attempt is not
        // repeated.
        if (registered) {
            registered = false;
            try {
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        unregister();
    }
}
