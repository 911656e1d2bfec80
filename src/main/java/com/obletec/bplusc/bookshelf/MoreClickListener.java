package com.obletec.bplusc.bookshelf;

import android.view.View;

/**
 * "More" of a book's detail sheet: the book's information sheet.
 */
class MoreClickListener implements View.OnClickListener
{
    final BookDetailDialog dialog;

    MoreClickListener(BookDetailDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // Unlike Share, the detail sheet is not dismissed here before the info sheet shows.
        dialog.shareBook("bs_longPress_more", "");
        dialog.showBookInfo();
    }
}
