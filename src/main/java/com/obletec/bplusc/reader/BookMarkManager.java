package com.obletec.bplusc.reader;

import com.obletec.bplusc.presenter.AbsPresenter;

/**
 * Holds the reader's bookmark request while it runs; release cancels it when the reader closes.
 */
public class BookMarkManager {

    private AbsPresenter presenter;

    public BookMarkManager(AbsPresenter presenter) {
        this.presenter = presenter;
    }

    public void release() {
        if (presenter != null) {
            presenter.cancelRequest();
            // The field is cleared after cancelling, so a second release does nothing.
            presenter = null;
        }
    }
}
