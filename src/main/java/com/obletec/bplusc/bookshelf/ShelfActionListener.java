/*
 * Routes shelf item taps and long presses into the BookshelfView of the given shelf. A tap stores
 * the item's screen location before delegating with argument 1. A long press first broadcasts an
 * abandon-intercept action, then returns the shelf view's result.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;

class ShelfActionListener implements BookshelfActionListener
{
    final LocalBookshelfView shelf;

    ShelfActionListener(LocalBookshelfView shelf)
    {
        this.shelf = shelf;
    }

    @Override
    public void onItemClick(ShelfItem item, int[] location)
    {
        shelf.shelfView.location = location;
        shelf.shelfView.onItemClick(item, 1);
    }

    @Override
    public boolean onItemLongClick(ShelfItem item)
    {
        Intent intent = new Intent("MAIN_SCREEN_ABANDON_INTERCEPT_ACTIONcom.norvovik.client");
        shelf.context.sendBroadcast(intent);
        return shelf.shelfView.onItemLongClick(item);
    }

}
