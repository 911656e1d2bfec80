package com.obletec.bplusc.bookshelf.folder;

import com.obletec.bplusc.bookshelf.BookshelfDbManager;

import java.util.List;

/**
 * The book cells of the folder the activity shows.
 */
class FolderDataLoader
{
    final FolderDetailListActivity activity;

    FolderDataLoader(FolderDetailListActivity activity)
    {
        this.activity = activity;
    }

    List load()
    {
        // Uses the activity's folderId at call time, so a changed id takes effect on the next
        // load.
        return BookshelfDbManager.getInstance(activity).getShelfItems(activity.folderId);
    }
}
