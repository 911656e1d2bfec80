package com.obletec.bplusc.bookshelf;

import android.view.MotionEvent;
import android.view.View;

/**
 * The pressed look of the member banner: its highlight shows while a finger is on it.
 */
class MemberEntryTouchListener implements View.OnTouchListener
{
    final BookshelfHeaderMemberEntry entry;

    MemberEntryTouchListener(BookshelfHeaderMemberEntry entry)
    {
        this.entry = entry;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (entry.clickView != null)
        {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN)
            {
                entry.clickView.setVisibility(View.VISIBLE);
            }
            else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            {
                entry.clickView.setVisibility(View.GONE);
            }
        }
        // Returning false leaves the event unconsumed, so the click listener still gets the tap.
        return false;
    }
}
