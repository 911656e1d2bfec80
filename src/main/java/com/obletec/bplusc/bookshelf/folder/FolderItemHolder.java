package com.obletec.bplusc.bookshelf.folder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of the folder list.
 */
class FolderItemHolder
{
    final FolderListAdapter adapter;

    /**
     * The row views start null and are set from outside this class.
     */
    TextView nameView;

    ImageView iconView;

    FolderItemHolder(FolderListAdapter adapter)
    {
        this.adapter = adapter;
    }
}
