package com.obletec.bplusc.recentlyread;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.bplusc.view.ShelfItemData;

/**
 * The views of one recently-read row.
 */
class RecentlyReadViewHolder
{
    final RecentlyReadAdapter adapter;

    ShelfItemData item;
    View iconContainer;
    TextView contentNameView;
    TextView authorNameView;
    TextView chapterNameView;
    ImageView iconView;
    ImageView newIconView;
    ImageView listenBookIconView;

    /**
     * Only the adapter is fixed here; the item and the views are assigned by the code that fills
     * the row.
     */
    RecentlyReadViewHolder(RecentlyReadAdapter adapter)
    {
        this.adapter = adapter;
    }
}
