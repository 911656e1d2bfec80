package com.obletec.bplusc.recentlyread;

import android.view.MotionEvent;
import android.view.View;

/**
 * The pressed look of the "more" side of the block.
 */
class EntryTouchListener implements View.OnTouchListener
{
    final RecentlyReadBlock block;

    EntryTouchListener(RecentlyReadBlock block)
    {
        this.block = block;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN)
        {
            block.clickAreaRight.setVisibility(View.VISIBLE);
        }
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        {
            // Cancel clears the pressed look too, so it does not stay on when a scroll takes the
            // touch.
            block.clickAreaRight.setVisibility(View.INVISIBLE);
        }
        // False lets the click listener still get the event.
        return false;
    }
}
