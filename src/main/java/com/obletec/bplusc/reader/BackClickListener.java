package com.obletec.bplusc.reader;

import android.view.View;

/**
 * The list's back button slides back to the reading page.
 */
class BackClickListener implements View.OnClickListener {
    final ChapterListViewBook chapterListView;

    BackClickListener(ChapterListViewBook chapterListView) {
        this.chapterListView = chapterListView;
    }

    @Override
    public void onClick(View v) {
        // Does nothing when the list's context is not a ReaderCallback.
        if (chapterListView.context instanceof ReaderCallback) {
            ((ReaderCallback) chapterListView.context).onReaderReset();
        }
    }
}
