/*
 * Walks external storage on a background thread and publishes each supported file; the UI thread
 * then appends it to the activity's list. It recurses only into directories that are not hidden.
 * onPreExecute resets the activity's list and the shared static scannedPaths and shows the
 * progress dialog. Both normal completion and cancellation clear the scanning flag and call
 * finishScan. The activity's scanning flag also works as a stop signal, and it is checked between
 * files.
 */
package com.obletec.bplusc.bookshelf;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * Scans the external storage for readable files; each one found is added to the list as it
 * comes, at most 1000 (LocalFileActivity.appendScannedFile).
 */
class ScanTask extends AsyncTask<File, File, Void>
{
    final LocalFileActivity activity;

    ScanTask(LocalFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute()
    {
        // scan reads this flag before each file, so clearing it anywhere ends the walk at the next
        // file without cancelling the task.
        activity.scanning = true;
        activity.fileItems.clear();
        LocalFileActivity.scannedPaths = new ArrayList();
        activity.scanProgressDialog.show();
        activity.scanProgressDialog.setStopListener(activity.clickListener);
    }

    @Override
    protected Void doInBackground(File... params)
    {
        scan(Environment.getExternalStorageDirectory());
        return null;
    }

    private void scan(File dir)
    {
        // The storage root may be null, and listFiles answers null for unreadable paths; either
        // case quietly ends that branch of the walk.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null)
        {
            return;
        }
        for (File file : files)
        {
            // Checked per entry, so a stop takes effect even deep inside the recursion, and each
            // level returns in turn.
            if (isCancelled() || !activity.scanning)
            {
                return;
            }
            if (file.isDirectory())
            {
                if (!file.isHidden())
                {
                    scan(file);
                }
            }
            else if (LocalFileUtil.isSupportedFile(file))
            {
                publishProgress(file);
            }
        }
    }

    @Override
    protected void onProgressUpdate(File... files)
    {
        // Progress can still arrive after the activity is destroyed; those files are dropped.
        if (!activity.destroyed)
        {
            LocalFileActivity.accessAppendScannedFile(activity, files[0]);
        }
    }

    @Override
    protected void onPostExecute(Void result)
    {
        activity.scanning = false;
        activity.finishScan();
    }

    @Override
    protected void onCancelled()
    {
        activity.scanning = false;
        activity.finishScan();
    }
}
