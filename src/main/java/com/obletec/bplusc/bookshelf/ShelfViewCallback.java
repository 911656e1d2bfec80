package com.obletec.bplusc.bookshelf;

import java.util.List;

/**
 * The main shelf's cells: every book and folder (BookshelfDbManager.getShelfItems).
 */
class ShelfViewCallback implements BookshelfDataSource
{
    final LocalBookshelfView shelf;

    ShelfViewCallback(LocalBookshelfView shelf)
    {
        this.shelf = shelf;
    }

    @Override
    public List loadItems()
    {
        // A null filter gives every book and folder. This is read from the database on each load,
        // not cached.
        return BookshelfDbManager.getInstance(shelf.context).getShelfItems(null);
    }
}
