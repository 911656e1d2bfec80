/*
 * Gives pressed feedback on the share dialog's rows. ACTION_DOWN paints the row in the pressed
 * color, ACTION_UP or ACTION_CANCEL paints it white again, and moves leave it unchanged.
 */
package com.obletec.bplusc.reader.book;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.norvovik.client.R;

class ShareButtonTouchListener implements View.OnTouchListener
{
    final ShareDialog dialog;
    
    ShareButtonTouchListener(ShareDialog shareDialog) {
        this.dialog = shareDialog;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                {
                    v.setBackgroundColor(this.dialog.context.getResources().getColor(R.color.share_list_dialog_button_background_press));
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                {
                    break;
                }
                case MotionEvent.ACTION_UP:
                {
                    v.setBackgroundColor(Color.WHITE);
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                {
                    v.setBackgroundColor(Color.WHITE);
                    break;
                }
            }
            // Returning false leaves the event unconsumed, so the row's own click listener still
            // receives the tap.
            return false;
        }
    }
}
