package com.obletec.bplusc.httpservice.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * A request queue with its own thread: messages sent to {@link #handler} are handled one at a
 * time on that thread, by the queue's own handleMessage (constructor with a name) or by the
 * callback given to {@link #init}.
 */
public class BaseQueue implements Handler.Callback
{
    protected Handler handler;

    /**
     * handler stays null until the subclass calls init.
     */
    protected BaseQueue()
    {
    }

    protected BaseQueue(String name)
    {
        init(name, this);
    }

    /**
     * getLooper waits until the new thread's looper is ready, so the handler is usable on return.
     */
    protected final void init(String name, Handler.Callback callback)
    {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper(), callback);
    }

    /** Handles one queued request; queues that serve requests override it. */
    @Override
    public boolean handleMessage(Message msg)
    {
        // Returning false lets Handler fall back to its own handleMessage, which a plain Handler
        // leaves empty.
        return false;
    }

    /**
     * Hands a result to whoever asked; queues that keep the requester's callback override it.
     * Returns whether it was delivered.
     */
    protected boolean dispatchResult(String resultCode, Bundle bundle)
    {
        return false;
    }
}
