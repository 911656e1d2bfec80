package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The office reader paused ("office_onPause"): it is reopened when the file browser resumes.
 */
class OfficeReceiver extends BroadcastReceiver
{
    final LocalFileActivity activity;

    OfficeReceiver(LocalFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only a flag is set here; the reopening waits for the file browser to resume.
        activity.pendingOfficeOpen = true;
    }
}
