package com.obletec.bplusc.reader.book;

import android.view.View;

/**
 * Keeps reading where the book was opened.
 */
final class FirstChapterCancelListener implements View.OnClickListener {
    final BookReader reader;

    FirstChapterCancelListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        // Only the prompt closes; the chapter and position stay as opened.
        reader.firstChapterDialog.dismiss();
    }
}
