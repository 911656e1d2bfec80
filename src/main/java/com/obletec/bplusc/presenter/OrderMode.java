package com.obletec.bplusc.presenter;

/** Where an order is placed from: the book reader or the listening (TTS) reader. */
public enum OrderMode
{
    BOOK_READER,
    /**
     * ReaderOrderPresenter sends subscribeListenContent only for this value and subscribeContent2
     * for any other.
     */
    LISTENING_BOOK
}
