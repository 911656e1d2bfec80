/*
 * Highlights a title bar button's surrounding layout while a finger is on it. On ACTION_DOWN or
 * ACTION_MOVE, the layout that wraps the touched view gets the pressed drawable, or its night
 * variant when night mode is on. Every other action clears the background of all six layouts. The
 * listener always returns false, so the touched view still gets its own click handling.
 */
package com.obletec.bplusc.reader;

import android.view.MotionEvent;
import android.view.View;

import com.obletec.bplusc.settings.AppSettings;
import com.norvovik.client.R;

class TitleBarTouchListener implements View.OnTouchListener{
	final TitleBar titleBar;
	TitleBarTouchListener(TitleBar titleBar){
		this.titleBar = titleBar;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {		
		// Only the layout paired with the touched view is highlighted. Views other than the six
		// handled here get the drawable id resolved but nothing is changed.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			int bgId;
			if(AppSettings.isNightMode()){
				bgId = R.drawable.tools_bar_icon_bg_pressed_night;
			}else{
				bgId = R.drawable.tools_bar_icon_bg_pressed;
			}
			if(v.equals(titleBar.listBackButton)){
				titleBar.backLayout.setBackgroundDrawable(titleBar.context.getResources().getDrawable(bgId));
			}else if(v.equals(titleBar.addToBookshelfButton)){
				titleBar.addToBookshelfLayout.setBackgroundDrawable(titleBar.context.getResources().getDrawable(bgId));
			}else if(v.equals(titleBar.commentImageView)){
				titleBar.commentLayout.setBackgroundDrawable(titleBar.context.getResources().getDrawable(bgId));
			}else if(v.equals(titleBar.bookmarkImageView)){
				titleBar.bookmarkLayout.setBackgroundDrawable(titleBar.context.getResources().getDrawable(bgId));
			}else if(v.equals(titleBar.shareImageView)){
				titleBar.shareLayout.setBackgroundDrawable(titleBar.context.getResources().getDrawable(bgId));
			}else if(v.equals(titleBar.moreImageView)){
				titleBar.moreLayout.setBackgroundDrawable(titleBar.context.getResources().getDrawable(bgId));
			}
		}else {
			// Each layout is null-checked because the title bar may not have built all of them.
			// Clearing all six, rather than only the touched one, leaves no stale highlight
			// behind.
			if(titleBar.backLayout != null){
				titleBar.backLayout.setBackgroundDrawable(null);
			}
			if(titleBar.addToBookshelfLayout != null){
				titleBar.addToBookshelfLayout.setBackgroundDrawable(null);
			}
			if(titleBar.commentLayout != null){
				titleBar.commentLayout.setBackgroundDrawable(null);
			}
			if(titleBar.bookmarkLayout != null){
				titleBar.bookmarkLayout.setBackgroundDrawable(null);
			}
			if(titleBar.shareLayout != null){
				titleBar.shareLayout.setBackgroundDrawable(null);
			}
			if(titleBar.moreLayout != null){
				titleBar.moreLayout.setBackgroundDrawable(null);
			}
		}
		// Returning false does not consume the event.
		return false;
	}
	
}
