package com.obletec.bplusc.reader.book;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Keys pressed while the loading dialog shows go to the reader (volume keys turn pages, back
 * leaves).
 */
final class LoadingKeyListener implements DialogInterface.OnKeyListener {
    final BookReader reader;

    LoadingKeyListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning the reader's result lets the dialog consume a key only when the reader handled
        // it.
        return reader.dispatchKeyEvent(event);
    }
}
