/*
 * Handles touches on the remove-all control. Pressing marks activity.pathLayout as pressed.
 * Releasing clears that state and, if external storage is mounted, shows storageHelper with task
 * code 4 and runs activity.refreshRunnable on a new background thread; otherwise it shows a
 * no-SD-card toast.
 */
package com.obletec.bplusc.bookshelf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.norvovik.client.R;

class RemoveAllTouchListener implements View.OnTouchListener
{
    final LocalFileActivity activity;

    RemoveAllTouchListener(LocalFileActivity a)
    {
        activity = a;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            activity.pathLayout.setPressed(true);
        }
        else
        {
            if (MotionEvent.ACTION_UP == event.getAction())
            {
                activity.pathLayout.setPressed(false);
                if (LocalFileUtil.isExternalStorageMounted())
                {
                    // The prompt is shown before the thread starts, and ImportStatusHandler
                    // dismisses storageHelper once it handles a result message.
                    activity.storageHelper.showTask(4);
                    new Thread(activity.refreshRunnable).start();
                }
                else
                {
                    Toast.makeText(activity.context, activity.getString(R.string.toast_no_sdcard), Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
        // Returning false leaves the event to the view's own handling.
        return false;
    }
}
