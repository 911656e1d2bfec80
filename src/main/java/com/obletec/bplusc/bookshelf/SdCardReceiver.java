/*
 * Keeps LocalFileActivity in step with external storage broadcasts. A mount while sdcardAvailable
 * is false resets the root directory and restores saved scan results, or reloads currentDir if
 * restoring fails. An eject or shared broadcast, if storage is then unmounted, clears the file
 * list, marks storage unavailable and shows a toast.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.norvovik.client.R;

class SdCardReceiver extends BroadcastReceiver
{

    final LocalFileActivity activity;

    SdCardReceiver(LocalFileActivity a)
    {
        activity = a;
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Because of the sdcardAvailable check, later mount broadcasts do nothing until an unmount
        // has been handled.
        if (Intent.ACTION_MEDIA_MOUNTED.equals(action) && !activity.sdcardAvailable)
        {
            activity.setRootDirectory();
            if (!activity.restoreScanResults())
            {
                LocalFileActivity.accessLoadDirectory(activity, activity.currentDir);
            }
            activity.sdcardAvailable = true;
        }
        else
        {
            if (Intent.ACTION_MEDIA_EJECT.equals(action) || Intent.ACTION_MEDIA_SHARED.equals(action))
            {
                // Re-checks the mount state, because ACTION_MEDIA_EJECT announces a requested
                // removal. The list is cleared only when storage is no longer mounted.
                if (!LocalFileUtil.isExternalStorageMounted())
                {
                    if (activity.fileItems != null)
                    {
                        activity.fileItems.clear();
                        activity.refreshList();
                    }
                    activity.sdcardAvailable = false;
                    Toast.makeText(activity.context, activity.getString(R.string.toast_no_sdcard), Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }
}
