/*
 * Gives MoreView's six toolbar buttons a pressed background while a finger is down on one or
 * moving, and clears it when the gesture ends. The pressed drawable follows the night-mode setting
 * at the time of each event. Returning false leaves the event unconsumed, so the buttons' own
 * click handling still runs.
 */
package com.obletec.bplusc.reader;

import android.view.MotionEvent;
import android.view.View;

import com.obletec.bplusc.settings.AppSettings;
import com.norvovik.client.R;

/**
 * MoreViewTouchListener 负责控制对MoreView的点击行为。
 */
class MoreViewTouchListener implements View.OnTouchListener
{
    /**
     * The view whose buttons are styled; any of its buttons may be null and is then skipped.
     */
    final MoreView moreView;
    
    MoreViewTouchListener(MoreView mv)
    {
        moreView = mv;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Any action other than DOWN or MOVE, such as UP or CANCEL, clears all six backgrounds,
        // not just the touched one, so no button stays highlighted.
        if(!(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE))
        {
            if (moreView.detailButton != null)
            {
                moreView.detailButton.setBackgroundDrawable(null);
            }
            
            if (moreView.presentButton != null)
            {
                moreView.presentButton.setBackgroundDrawable(null);
            }
            if (moreView.ticketButton != null)
            {
                moreView.ticketButton.setBackgroundDrawable(null);
            }
            if (moreView.downloadButton != null)
            {
                moreView.downloadButton.setBackgroundDrawable(null);
            }
            if (moreView.scoreButton != null)
            {
                moreView.scoreButton.setBackgroundDrawable(null);
            }
            if (moreView.commentButton != null)
            {
                moreView.commentButton.setBackgroundDrawable(null);
            }
            
        }
        else
        {
            
            // Chosen on each event, so switching night mode during a press takes effect on the
            // next MOVE.
            int btnDrawable;
            if(AppSettings.isNightMode()) {
            	btnDrawable = R.drawable.tools_bar_icon_bg_pressed_night;
            } else {
            	btnDrawable = R.drawable.tools_bar_icon_bg_pressed;
            }
            
            // Only the button matching the touched view is highlighted; a view that matches none
            // of them is left unchanged.
            if (v.equals(moreView.detailButton))
            {
                moreView.detailButton.setBackgroundDrawable(
                        moreView.context.getResources().getDrawable(btnDrawable));
            }
            else if (v.equals(moreView.presentButton))
            {
                moreView.presentButton.setBackgroundDrawable(
                        moreView.context.getResources().getDrawable(btnDrawable));
            }
            else if (v.equals(moreView.ticketButton))
            {
                moreView.ticketButton.setBackgroundDrawable(
                        moreView.context.getResources().getDrawable(btnDrawable));
            }
            else if (v.equals(moreView.downloadButton))
            {
                moreView.downloadButton.setBackgroundDrawable(
                        moreView.context.getResources().getDrawable(btnDrawable));
            }
            else if (v.equals(moreView.scoreButton))
            {
                moreView.scoreButton.setBackgroundDrawable(
                        moreView.context.getResources().getDrawable(btnDrawable));
            }
            else if (v.equals(moreView.commentButton))
            {
                moreView.commentButton.setBackgroundDrawable(
                        moreView.context.getResources().getDrawable(btnDrawable));
            }
            
        }

        // Not consuming the event lets the button go on to deliver its click.
        return false;
    }
}
