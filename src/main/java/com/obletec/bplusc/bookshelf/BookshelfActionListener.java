package com.obletec.bplusc.bookshelf;

/**
 * Receives clicks and long presses on shelf cells.
 */
public interface BookshelfActionListener
{
    void onItemClick(ShelfItem item, int[] location);

    boolean onItemLongClick(ShelfItem item);
}
