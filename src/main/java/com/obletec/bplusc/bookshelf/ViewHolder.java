package com.obletec.bplusc.bookshelf;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one row of the local file list.
 */
class ViewHolder
{
    /**
     * The adapter this row belongs to.
     */
    final FileListAdapter adapter;

    /**
     * All view fields start null and are set from outside this class.
     */
    RelativeLayout layout;
    ImageView icon;
    TextView nameText;
    TextView typeText;
    TextView sizeText;
    ImageView dirImage;
    TextView importText;
    TextView removeText;
    ImageView divider;

    ViewHolder(FileListAdapter adapter)
    {
        this.adapter = adapter;
    }
}
