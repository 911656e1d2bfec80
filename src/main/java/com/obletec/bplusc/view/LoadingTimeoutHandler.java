/*
 * Drives the loading timeout for one LoadingDialog by re-posting message 0 until the owner's
 * retryCount reaches 60. It then shows a network error toast, dismisses the owner and calls its
 * timeout listener.
 */
package com.obletec.bplusc.view;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.norvovik.client.R;

class LoadingTimeoutHandler extends Handler
{
    final LoadingDialog owner;

    LoadingTimeoutHandler(LoadingDialog loadingDialog)
    {
        this.owner = loadingDialog;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);

        // Ticks every 900 ms; after 60 ticks the loading is treated as a network timeout
        if (this.owner.retryCount >= 60)
        {
            // The context is null after release(), so no toast appears then.
            if (this.owner.context != null)
            {
                String message = this.owner.context.getString(R.string.network_error_hint);
                Toast.makeText(this.owner.context, message, Toast.LENGTH_SHORT).show();
            }
            this.owner.dismiss2();

            if (this.owner.timeoutListener != null)
            {
                this.owner.timeoutListener.onTimeout();
            }
        }
        else
        {
            // Trace: show() posts the first message at once with retryCount 0. After sixty delayed
            // reposts retryCount is 60, so the timeout fires about 60 × 900 = 54,000 ms after
            // show().
            this.owner.retryCount += 1;
            this.sendEmptyMessageDelayed(0, 900L);
        }
    }
}
