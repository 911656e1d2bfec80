package com.obletec.bplusc.bookshelf.folder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The office reader paused ("office_onPause"): it is reopened when this screen resumes.
 */
class OfficePauseReceiver extends BroadcastReceiver
{
    final FolderDetailListActivity activity;

    OfficePauseReceiver(FolderDetailListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only the flag is set here; the intent and its extras are not read.
        activity.openOfficeReaderPending = true;
    }
}
