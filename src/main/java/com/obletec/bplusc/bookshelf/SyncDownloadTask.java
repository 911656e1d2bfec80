package com.obletec.bplusc.bookshelf;

import android.os.AsyncTask;

import com.obletec.bplusc.presenter.xml.ResponseData;

/**
 * Merges one page of downloaded-book records off the UI thread, then asks for the next page or
 * ends the sync.
 */
class SyncDownloadTask extends AsyncTask<ResponseData, Void, Void>
{
    final BookshelfSync controller;

    SyncDownloadTask(BookshelfSync controller)
    {
        this.controller = controller;
    }

    @Override
    protected Void doInBackground(ResponseData... params)
    {
        // Only the first param is used; the merge runs off the UI thread.
        controller.applyDownloadResponse(params[0]);
        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        // Read after the merge, on the UI thread.
        if (controller.hasMorePages())
        {
            controller.onOnlineSyncFinished();
        }
        else
        {
            controller.onSyncComplete();
        }
    }
}
