/*
 * Gives the share tool bar's buttons text-color feedback. ACTION_DOWN uses the night click color
 * or blue, depending on AppSettings.isNightMode(). ACTION_UP or ACTION_CANCEL restores the bar's
 * textColor, and moves change nothing.
 */
package com.obletec.bplusc.reader.book;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.obletec.bplusc.settings.AppSettings;
import com.norvovik.client.R;

class ShareToolBarTouchListener implements View.OnTouchListener
{
    final ShareToolBar bar;
    
    ShareToolBarTouchListener(ShareToolBar toolBar) {
        this.bar = toolBar;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        {
            // Each view this listens to must be a Button, because every colored case casts to it.
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                {
                    if (AppSettings.isNightMode())
                    {
                        ((Button) v).setTextColor(this.bar.getResources().getColor(R.color.booklist_title_click_night_color));
                    }
                    else
                    {
                        ((Button) v).setTextColor(this.bar.getResources().getColor(R.color.blue));
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                {
                     break;
                }
                case MotionEvent.ACTION_UP:
                {
                    ((Button) v).setTextColor(this.bar.textColor);
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                {
                    ((Button) v).setTextColor(this.bar.textColor);
                    break;
                }
            }
            // Returning false lets the button's own click handling still run after the color
            // change.
            return false;
        }
    }
}
