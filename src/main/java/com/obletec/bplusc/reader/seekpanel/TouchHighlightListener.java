/*
 * Shared by both panel buttons to show a pressed background. Down and move events put the pressed
 * drawable on whichever button was touched, and any other action resets both buttons to plain
 * black. It returns false, so the buttons still receive the touch and can fire their click
 * listeners.
 */
package com.obletec.bplusc.reader.seekpanel;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.norvovik.client.R;

class TouchHighlightListener implements View.OnTouchListener {

	final SeekControlPanel panel;
		
	TouchHighlightListener(SeekControlPanel seekcontrolpanel)
	{
		panel = seekcontrolpanel;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN 
								|| event.getAction() == MotionEvent.ACTION_MOVE)							 
		{	
			// Compares against the panel's own fields, so only the two panel buttons are
			// highlighted.
			if(view.equals(panel.prevButton))
			{
				panel.prevButton.setBackgroundDrawable(panel.context.getResources().getDrawable(R.drawable.tools_bar_icon_bg_pressed_night));
			}
			else if(view.equals(panel.nextButton))
			{
				panel.nextButton.setBackgroundDrawable(panel.context.getResources().getDrawable(R.drawable.tools_bar_icon_bg_pressed_night));
			}
		}
		else
		{				
			// The null checks cover events that arrive after release has cleared the buttons.
			if(panel.prevButton != null)
			{
				panel.prevButton.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
			}
			if(panel.nextButton != null)
			{
				panel.nextButton.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
			}
		}
		
		return false;
	}
	
}
