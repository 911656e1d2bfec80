package com.obletec.bplusc.bookshelf;

import android.view.View;

/**
 * A tap on an entry of the shelf's popup menu.
 */
class MenuClickListener implements View.OnClickListener
{
    final LocalBookshelfView shelf;

    MenuClickListener(LocalBookshelfView shelf)
    {
        this.shelf = shelf;
    }

    @Override
    public void onClick(View v)
    {
        // One listener serves every entry; the tapped view is passed on as is.
        shelf.onMenuItemClicked(v);
    }
}
