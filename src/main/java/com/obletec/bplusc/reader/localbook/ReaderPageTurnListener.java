package com.obletec.bplusc.reader.localbook;

import android.view.MotionEvent;
import android.view.View;

import com.neusoft.reader.ui.pageflip.PageTurnListener;

/**
 * Lets touches turn pages only while the book is shown plainly: not closing, the tools bar hidden
 * and the chapter list not pulled in.
 */
class ReaderPageTurnListener implements PageTurnListener {

    final LocalBookReader reader;

    ReaderPageTurnListener(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public boolean acceptTouch(View view, MotionEvent event) {
        // With no page yet, or while closing, touches never turn pages.
        if (reader.closing || reader.currentPage == null) {
            return false;
        }
        if (reader.toolsBar != null && !reader.toolsBar.isHidden()) {
            return false;
        }
        // A missing scroll layout counts as the list not pulled in.
        return reader.scrollLayout == null || !reader.scrollLayout.isChildShifted();
    }
}
