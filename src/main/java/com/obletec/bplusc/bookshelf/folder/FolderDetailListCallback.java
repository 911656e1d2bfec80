package com.obletec.bplusc.bookshelf.folder;

import android.content.Intent;

import com.obletec.bplusc.bookshelf.BookshelfActionListener;
import com.obletec.bplusc.bookshelf.ShelfItem;

/**
 * Folder detail list callback
 *
 */
class FolderDetailListCallback implements BookshelfActionListener
{
    /**
     * The owning activity; its bookshelfController handles every action.
     */
    final FolderDetailListActivity listener;

    /**
     * Constructor
     * 
     * @param listener
     *            folder detail list
     */
    FolderDetailListCallback(FolderDetailListActivity listener)
    {
        this.listener = listener;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obletec.bplusc.bookshelf.BookshelfActionListener#onItemClick(com.obletec.bplusc.bookshelf.ShelfItem, int[])
     */
    @Override
    public void onItemClick(ShelfItem item, int[] params)
    {
        // The params array is ignored; each item action is forwarded with action code 2.
        listener.bookshelfController.onItemClick(item, 2);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obletec.bplusc.bookshelf.BookshelfActionListener#onItemLongClick(com.obletec.bplusc.bookshelf.ShelfItem)
     */
    @Override
    public boolean onItemLongClick(ShelfItem shelves)
    {
        // The action string is the literal followed by the package name with no separator, and
        // receivers must match it exactly.
        Intent intent = new Intent(
                "MAIN_SCREEN_ABANDON_INTERCEPT_ACTIONcom.norvovik.client");
        // The broadcast goes out before the click is handled, so receivers see it even when
        // onItemLongClick returns false.
        listener.sendBroadcast(intent);
        return listener.bookshelfController.onItemLongClick(shelves);
    }
}
