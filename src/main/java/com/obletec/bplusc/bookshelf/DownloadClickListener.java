/*
 * Handles the download choice of a ReaderDialog for a shelf book, always dismissing the dialog
 * first. Without a valid login session it only shows a short toast. For a book the shelf view
 * reports as having chapters, it updates the stored book info and opens the book's web page.
 * Otherwise it resets the record and queues its download at the given list position.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.download.DownloadHelper;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.norvovik.client.R;

class DownloadClickListener implements View.OnClickListener {
    final ReaderDialog dialog;
    final DownloadData bookItem;
    final int position;
    final BookshelfView shelfView;

    DownloadClickListener(BookshelfView bookshelfview, ReaderDialog readerdialog, DownloadData downloaddata, int i) {
        shelfView = bookshelfview;
        dialog = readerdialog;
        bookItem = downloaddata;
        position = i;
    }

    public void onClick(View view) {
        dialog.dismiss();
        if (!LoginModel.hasValidSession()) {
            Toast.makeText(shelfView.activity, shelfView.activity.getResources().getString(R.string.can_not_download), 0).show();
        } else if (shelfView.hasChapters(bookItem)) {
            shelfView.database.updateBookInfo(bookItem.contentId, null, bookItem.contentName);
            DownloadHelper.getInstance().openBookWebPage(shelfView.activity, bookItem.contentId);
        } else {
            bookItem.hasError = false;
            bookItem.progress = "0.0";
            // Status is stored as the enum ordinal, so reordering DownloadState would change what
            // saved records mean.
            bookItem.status = DownloadState.DOWNLOAD_PAUSE.ordinal();
            BookshelfDbManager.getInstance(shelfView.activity).updateBook(bookItem);
            shelfView.startDownloadQueue(bookItem, position);
        }
    }
}
