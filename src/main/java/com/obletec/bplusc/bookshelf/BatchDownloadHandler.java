/*
 * Counts batch-download results (message code 20) in counters it shares with LocalBookshelfView.
 * For each result it closes the progress dialog if it is showing and increments position. It also
 * increments failCount when the bundle's "success" flag is false or missing.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

class BatchDownloadHandler extends Handler
{
    LocalBookshelfView shelf;

    BatchDownloadHandler(LocalBookshelfView shelf)
    {
        this.shelf = shelf;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case 20:
        {
            if (shelf.progressDialog != null && shelf.progressDialog.isDialogShowing())
            {
                shelf.progressDialog.dismissDialog();
            }
            boolean result = msg.getData().getBoolean("success");
            shelf.position++;
            if (!result)
            {
                shelf.failCount++;
            }
            Logger.debug("tag", "position = " + shelf.position);
            if (shelf.shelfItems != null)
            {
                // This is an exact match, so the long toast shows once per batch. For example,
                // with 12 shelf items and 2 fascicles, it shows on the 10th result if any result
                // failed.
                if (shelf.position == (shelf.shelfItems.size() - shelf.fascicleCount)
                        && shelf.failCount > 0)
                {
                    Toast.makeText(
                            shelf.context,
                            shelf.context.getResources().getString(
                                    R.string.have_unorder_book),
                            Toast.LENGTH_LONG).show();
                }
            }
            break;

        }
        }
    }
}
