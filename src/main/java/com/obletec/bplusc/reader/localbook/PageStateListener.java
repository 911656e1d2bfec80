package com.obletec.bplusc.reader.localbook;

/**
 * Told by PageDataProvider how opening and parsing a book goes: 0 loading started, 1 the book is
 * ready to read, 3 chapter parsing started, 4 chapter parsing finished, -1 the book could not be
 * opened.
 */
interface PageStateListener {

    /**
     * Codes other than those above are ignored by PageDataListener.
     */
    void onPageEvent(int event);
}
