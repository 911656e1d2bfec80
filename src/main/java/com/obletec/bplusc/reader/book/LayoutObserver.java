package com.obletec.bplusc.reader.book;

import android.view.ViewTreeObserver;

/**
 * Once the bottom layout is laid out, the chapter list takes the layout of the title bar.
 */
final class LayoutObserver implements ViewTreeObserver.OnGlobalLayoutListener {
    final BookReader reader;

    LayoutObserver(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so the chapter list is updated once, not on every later layout pass.
        reader.readerBottomBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        reader.updateChapterListLayout();
    }
}
