package com.obletec.bplusc.bookshelf;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * The search key must not open a search over the import progress.
 */
class ImportDialogKeyListener implements DialogInterface.OnKeyListener
{
    final LocalImportDialog dialog;

    ImportDialogKeyListener(LocalImportDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface d, int keyCode, KeyEvent event)
    {
        // Returning true swallows the search key; every other key, back included, gets the
        // dialog's normal handling.
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
