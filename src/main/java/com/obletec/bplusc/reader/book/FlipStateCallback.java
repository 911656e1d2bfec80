package com.obletec.bplusc.reader.book;

import com.neusoft.reader.ui.pageflip.FlipDirection;
import com.neusoft.reader.ui.pageflip.FlipStateListener;
import com.neusoft.reader.ui.pageflip.PageStatus;

/**
 * Turns the page when the flip widget starts a flip: the next or previous page becomes current, so
 * the widget draws it; a flip taken back turns the page back. A flip at the book's boundary is
 * refused.
 */
final class FlipStateCallback implements FlipStateListener {
    final BookReader reader;

    FlipStateCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public boolean onPageFlipStart(PageStatus newStatus, FlipDirection direction) {
        // No page can be turned while no chapter is loaded or data is pending, so the flip is
        // refused.
        if (reader.currentChapter == null || reader.readState == ReaderState.EWaitingData) {
            return false;
        }
        switch (newStatus) {
            case NEXT_PAGE:
                // The page is turned before the animation so the widget draws the new page;
                // atBoundary tells whether no page was there.
                reader.flipForward();
                return !reader.atBoundary;
            case PRE_PAGE:
                reader.flipBackward();
                return !reader.atBoundary;
            default:
                return true;
        }
    }

    @Override
    public void onPageFlipEnd(PageStatus newStatus, boolean lastSuccess, FlipDirection direction) {
        if (lastSuccess) {
            return;
        }
        // A cancelled flip is undone by turning the page the opposite way.
        if (newStatus == PageStatus.NEXT_PAGE) {
            reader.flipBackward();
        } else if (newStatus == PageStatus.PRE_PAGE) {
            reader.flipForward();
        }
    }
}
