package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.database.model.DownloadData;

/**
 * Download progress broadcasts (CLIENT_DOWNLOAD_BROADCAST, extra "downloadData") update the
 * matching shelf row.
 */
class DownloadReceiver extends BroadcastReceiver
{
    final BookshelfView shelfView;

    DownloadReceiver(BookshelfView shelfView)
    {
        this.shelfView = shelfView;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Object data = intent.getSerializableExtra("downloadData");
        // A missing extra, or one of another type, is ignored, so a stray broadcast never reaches
        // the shelf.
        if (data instanceof DownloadData)
        {
            shelfView.onDownloadUpdate((DownloadData) data);
        }
    }
}
