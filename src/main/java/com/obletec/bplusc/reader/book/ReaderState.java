package com.obletec.bplusc.reader.book;

/**
 * State of the online reader: EInit until the first chapter is asked for, EWaitingData while a
 * chapter is being fetched or read, EIdle while a page is shown, EStop once reading has ended.
 */
public enum ReaderState {
    /**
     * The declared order is not the life cycle, so ordinals do not show progress.
     */
    EInit, EIdle, EStop, EWaitingData
}
