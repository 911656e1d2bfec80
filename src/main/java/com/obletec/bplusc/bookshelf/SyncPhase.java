package com.obletec.bplusc.bookshelf;

/**
 * The two steps of a cloud sync: the online shelf records, then the downloaded books page by
 * page.
 */
enum SyncPhase
{
    /**
     * ONLINE comes first, then the DOWNLOAD pages.
     */
    ONLINE, DOWNLOAD
}
