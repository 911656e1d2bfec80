package com.obletec.bplusc.core;

import android.app.Activity;
import android.os.AsyncTask;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.BookshelfSync;

/**
 * Started by LoginModel after a successful login: brings the cloud bookshelf into the local
 * one (BookshelfSync.sync) on the screen in front, once the login work is off the UI thread.
 * The parameter tells whether the user changed.
 */
public class BookshelfSyncTask extends AsyncTask<Boolean, Void, Boolean>
{
    @Override
    protected Boolean doInBackground(Boolean... params)
    {
        // The flag is only passed through; a null or missing parameter counts as false.
        return Boolean.valueOf(params != null && params.length > 0 && Boolean.TRUE.equals(params[0]));
    }

    @Override
    protected void onPostExecute(Boolean changedUser)
    {
        // This runs on the UI thread. With no screen in front, the sync is skipped.
        Activity activity = CMActivity.getCurrentActivity();
        if (activity != null)
        {
            new BookshelfSync(activity).sync();
        }
    }
}
