package com.obletec.bplusc.bookshelf;

/**
 * A dialog shown while a shelf bookmark request runs; closed when its reply arrives.
 */
public interface ShelfDialog
{
    /**
     * Implementations close their own dialog once the request's reply arrives.
     */
    void dismissDialog();
}
