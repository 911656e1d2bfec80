package com.obletec.bplusc.view;

import android.view.MotionEvent;
import android.view.View;

/** Touches on the menu row go to the menu itself, so a sideways swipe on it closes the menu. */
class MenuTouchListener implements View.OnTouchListener
{
    final CenterMenuView owner;

    MenuTouchListener(CenterMenuView owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Returns the menu's answer, so true consumes the touch and the row's own handling does
        // not get it.
        return owner.onTouchEvent(event);
    }
}
