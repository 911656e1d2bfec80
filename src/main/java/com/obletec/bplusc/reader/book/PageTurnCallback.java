package com.obletec.bplusc.reader.book;

import android.view.MotionEvent;
import android.view.View;
import com.neusoft.reader.ui.pageflip.PageTurnListener;

/**
 * Lets a touch turn pages only while a chapter is shown, no text is being selected and the tool bar
 * is hidden.
 */
final class PageTurnCallback implements PageTurnListener {
    final BookReader reader;

    PageTurnCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public boolean acceptTouch(View view, MotionEvent event) {
        // A tool bar not yet created counts as hidden; any one false condition blocks the page
        // turn.
        return reader.canFlip && !reader.isLoading && reader.currentChapter != null
                && (reader.toolsBar == null || reader.toolsBar.isHidden());
    }
}
