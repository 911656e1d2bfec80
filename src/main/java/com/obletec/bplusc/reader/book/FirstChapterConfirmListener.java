package com.obletec.bplusc.reader.book;

import android.view.View;

/**
 * "Read from the first chapter": reopens the book at chapter one.
 */
final class FirstChapterConfirmListener implements View.OnClickListener {
    final BookReader reader;

    FirstChapterConfirmListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        // Dismissed first so that the prompt is gone before the book reloads.
        reader.firstChapterDialog.dismiss();
        reader.reloadFromFirstChapter();
    }
}
