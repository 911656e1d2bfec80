package com.obletec.bplusc.collection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The preset books are imported (PRESET_MEB_BOOK_BROADCAST): the downloaded books are listed.
 */
class BookBroadcastReceiver extends BroadcastReceiver
{
    final CollectionListActivity activity;

    BookBroadcastReceiver(CollectionListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The intent is not read; any broadcast this receiver gets reloads the list.
        activity.loadDownloadedBooks();
    }
}
