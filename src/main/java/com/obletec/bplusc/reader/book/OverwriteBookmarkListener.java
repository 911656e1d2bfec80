package com.obletec.bplusc.reader.book;

import android.view.View;
import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Confirms overwriting the server bookmark (status 3125): the position is sent again with
 * isResponse 1.
 */
final class OverwriteBookmarkListener implements View.OnClickListener {
    final BookReader reader;
    final ReaderDialog dialog;

    OverwriteBookmarkListener(BookReader reader, ReaderDialog dialog) {
        this.reader = reader;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // With no chapter shown there is no position to send, so the dialog only closes.
        if (reader.currentChapter != null) {
            // The final 1 is isResponse, which marks this as the confirmed overwrite.
            reader.sendPresenterRequest(5, BookReader.contentId, reader.currentChapter.getChapterId(),
                    reader.getPageCount(), 1);
        }
    }
}
