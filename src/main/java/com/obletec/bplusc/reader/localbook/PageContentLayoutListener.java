package com.obletec.bplusc.reader.localbook;

import android.view.ViewTreeObserver;

/**
 * Once the page view is laid out its size is known: the page metrics are set and the book is
 * opened. Runs for the first layout only.
 */
class PageContentLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final LocalBookReader reader;

    PageContentLayoutListener(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onGlobalLayout() {
        if (reader.pageContent != null) {
            // Removed first, so later layouts never open the book again.
            reader.pageContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        // A reader that is closing before its first layout opens nothing.
        if (reader.closing) {
            return;
        }
        reader.onLayoutChanged();
        // Metrics are updated on this layout. The book is opened only when no provider exists yet.
        if (reader.pageDataProvider == null) {
            reader.initHtmlController();
        }
    }
}
