package com.obletec.bplusc.bookshelf;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back closes a book's detail sheet.
 */
class KeyListener implements DialogInterface.OnKeyListener
{
    final BookDetailDialog dialog;

    KeyListener(BookDetailDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface d, int keyCode, KeyEvent event)
    {
        // Only the release of back closes the sheet; its key-down and all other keys pass on.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
