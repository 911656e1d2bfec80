package com.obletec.bplusc.recentlyread;

import android.view.View;

import com.obletec.bplusc.database.model.ContentInfo;

/**
 * A long press on the last read book opens its detail sheet.
 */
class BlockLongClickListener implements View.OnLongClickListener
{
    final RecentlyReadBlock block;

    BlockLongClickListener(RecentlyReadBlock block)
    {
        this.block = block;
    }

    @Override
    public boolean onLongClick(View v)
    {
        Object tag = v.getTag();
        if (tag instanceof ContentInfo)
        {
            block.showBookDialog((ContentInfo) tag);
        }
        // Always consumes the long press, even without a book tag, so no click follows.
        return true;
    }
}
