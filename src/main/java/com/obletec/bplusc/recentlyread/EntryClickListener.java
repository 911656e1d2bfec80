package com.obletec.bplusc.recentlyread;

import android.content.Intent;
import android.view.View;

/**
 * The "more" side of the block opens the whole reading history; its result (37) refreshes the
 * block.
 */
class EntryClickListener implements View.OnClickListener
{
    final RecentlyReadBlock block;

    EntryClickListener(RecentlyReadBlock block)
    {
        this.block = block;
    }

    @Override
    public void onClick(View v)
    {
        // Request code 37 marks this result so the block can refresh on return.
        block.activity.startActivityForResult(new Intent(block.activity, RecentlyReadMoreActivity.class), 37);
    }
}
