package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Cancel of the shelf's "download again" dialog.
 */
class CancelClickListener implements View.OnClickListener
{
    final BookshelfView shelfView;
    final ReaderDialog dialog;

    CancelClickListener(BookshelfView shelfView, ReaderDialog dialog)
    {
        this.shelfView = shelfView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // This only closes the dialog: nothing is downloaded and the shelf is left as it was.
        dialog.dismiss();
    }
}
