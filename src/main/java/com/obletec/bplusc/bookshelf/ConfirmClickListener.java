package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * The user accepts the cut to the backup limits: the trimmed lists are uploaded.
 */
class ConfirmClickListener implements View.OnClickListener
{
    final BookshelfSync sync;
    final ReaderDialog dialog;

    ConfirmClickListener(BookshelfSync sync, ReaderDialog dialog)
    {
        this.sync = sync;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
        // The lists are trimmed before the upload starts, so what is sent fits the backup limits.
        sync.trimBackupLists();
        sync.uploadBackupChunk();
    }
}
