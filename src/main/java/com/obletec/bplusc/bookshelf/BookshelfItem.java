package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.database.model.DownloadData;

/**
 * A book cell. status: 1 local bookmark, 2 online shelf record, 3 download record, 4 downloading,
 * 6 preset trial book.
 */
public class BookshelfItem extends ShelfItem
{
    public int status;

    /**
     * The download record this cell shows.
     */
    public DownloadData data;
}
