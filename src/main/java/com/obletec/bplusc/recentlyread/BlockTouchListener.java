package com.obletec.bplusc.recentlyread;

import android.view.MotionEvent;
import android.view.View;

/**
 * The pressed look of the book side of the block.
 */
class BlockTouchListener implements View.OnTouchListener
{
    final RecentlyReadBlock block;

    BlockTouchListener(RecentlyReadBlock block)
    {
        this.block = block;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN)
        {
            block.clickAreaLeft.setVisibility(View.VISIBLE);
        }
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        {
            // Cancel clears the pressed look too, so it does not stay on when a scroll takes the
            // touch.
            block.clickAreaLeft.setVisibility(View.INVISIBLE);
        }
        // False lets the click and long-press listeners still get the event.
        return false;
    }
}
