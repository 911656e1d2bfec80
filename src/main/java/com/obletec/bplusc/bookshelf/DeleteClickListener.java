package com.obletec.bplusc.bookshelf;

import android.view.View;

/**
 * Delete of a book's detail sheet.
 */
class DeleteClickListener implements View.OnClickListener
{
    final BookDetailDialog dialog;

    DeleteClickListener(BookDetailDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // The sheet is closed first, then the book is deleted.
        dialog.dismiss();
        dialog.deleteBook();
    }
}
