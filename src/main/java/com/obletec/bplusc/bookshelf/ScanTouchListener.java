/*
 * Handles touches on a control that moves LocalFileActivity up one directory level. Press state is
 * drawn on activity.pathLayout, the same layout the import-all and remove-all listeners use. On
 * release, goToParentDirectory runs only if external storage is mounted; otherwise a no-SD-card
 * toast appears.
 */
package com.obletec.bplusc.bookshelf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.norvovik.client.R;

class ScanTouchListener implements View.OnTouchListener
{
    final LocalFileActivity activity;

    ScanTouchListener(LocalFileActivity a)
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
                    activity.goToParentDirectory();
                }
                else
                {
                    Toast.makeText(activity.context, activity.getString(R.string.toast_no_sdcard), Toast.LENGTH_LONG)
                            .show();
                }

            }
        }
        // The event is not consumed, so the view's own touch handling still runs.
        return false;
    }

}
