package com.obletec.bplusc.recentlyread;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on a row of the reading history asks whether to delete it; the row pressed is
 * the one the delete reply (38) removes.
 */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener
{
    final RecentlyReadMoreView view;

    ItemLongClickListener(RecentlyReadMoreView view)
    {
        this.view = view;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View v, int position, long id)
    {
        // The list has no header rows, so the list position is the adapter position.
        view.selectedPosition = position;
        // The position is stored before the dialog opens, since the delete reply (38) reads it
        // later.
        view.showDeleteDialog();
        return true;
    }
}
