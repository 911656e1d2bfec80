package com.obletec.bplusc.bookshelf.folder;

import com.obletec.bplusc.bookshelf.BookshelfDataSource;

import java.util.List;

/**
 * The folder activity's shelf view reloads from the folder's books.
 */
class FolderChangeListener implements BookshelfDataSource
{
    final FolderDetailListActivity activity;

    FolderChangeListener(FolderDetailListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public List loadItems()
    {
        // Reads the database on each call; activity.dataLoader must be set before the first load.
        return activity.dataLoader.load();
    }
}
