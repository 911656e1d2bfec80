/*
 * Gives the reader's bottom toolbar a pressed highlight. While a finger is down or moving on a
 * button or its surrounding layout, that layout gets a pressed background chosen by night mode.
 * Any other touch action clears the background of every layout. It only reads the button and
 * layout fields of the shared BottomBar and returns false, so the touch still reaches the view's
 * own handling.
 */
package com.obletec.bplusc.reader;

import android.view.MotionEvent;
import android.view.View;

import com.obletec.bplusc.settings.AppSettings;
import com.norvovik.client.R;

class BottomBarTouchListener implements View.OnTouchListener {
    final  BottomBar bottomBar;
    
    BottomBarTouchListener(BottomBar bottomBar){
        this.bottomBar = bottomBar;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only DOWN and MOVE count as pressed; UP, CANCEL and everything else go to the reset
        // branch, and because getAction() is compared unmasked, second-finger actions such as a
        // pointer down also reset.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // Night mode is read on every event, so switching modes changes the highlight from the
            // next touch without re-creating the listener.
            int bgId = AppSettings.isNightMode()?
                R.drawable.tools_bar_icon_bg_pressed_night: R.drawable.tools_bar_icon_bg_pressed;
            // Either the icon or its layout can be the touched view, but the highlight always goes
            // on the layout so the whole cell lights up; the chain stops at the first match, and a
            // view matching none gets no highlight.
            if (v.equals(bottomBar.progressButton) || v.equals(bottomBar.progressLayout)) {
                bottomBar.progressLayout.setBackgroundDrawable(bottomBar.context.getResources().getDrawable(bgId));
            } else if (v.equals(bottomBar.fontSizeButton) || v.equals(bottomBar.fontSizeLayout)) {
                bottomBar.fontSizeLayout.setBackgroundDrawable(bottomBar.context.getResources().getDrawable(bgId));
            } else if (v.equals(bottomBar.playButton) || v.equals(bottomBar.playLayout)) {
                bottomBar.playLayout.setBackgroundDrawable(bottomBar.context.getResources().getDrawable(bgId));
            } else if (v.equals(bottomBar.orientationButton) || v.equals(bottomBar.orientationLayout)) {
                bottomBar.orientationLayout.setBackgroundDrawable(bottomBar.context.getResources().getDrawable(bgId));
            } else if (v.equals(bottomBar.dayModeButton) || v.equals(bottomBar.dayModeLayout)) {
                bottomBar.dayModeLayout.setBackgroundDrawable(bottomBar.context.getResources().getDrawable(bgId));
            } else if (v.equals(bottomBar.commentButton) || v.equals(bottomBar.commentLayout)) {
                bottomBar.commentLayout.setBackgroundDrawable(bottomBar.context.getResources().getDrawable(bgId));
            } else if (v.equals(bottomBar.shareButton) || v.equals(bottomBar.shareLayout)) {
                bottomBar.shareLayout.setBackgroundDrawable(bottomBar.context.getResources().getDrawable(bgId));
            } else if (v.equals(bottomBar.ttsButton) || v.equals(bottomBar.ttsLayout)) {
                bottomBar.ttsLayout.setBackgroundDrawable(bottomBar.context.getResources().getDrawable(bgId));
            } else if (v.equals(bottomBar.brightButton) || v.equals(bottomBar.brightLayout)) {
                bottomBar.brightLayout.setBackgroundDrawable(bottomBar.context.getResources().getDrawable(bgId));
            }
        } else {
            // The reset clears all nine layouts, not only the one touched, so a highlight left
            // behind when the finger slid off another cell is removed too; each is null-checked,
            // so a bar missing some layouts still resets the rest.
            if (bottomBar.progressLayout != null) {
                bottomBar.progressLayout.setBackgroundDrawable(null);
            }
            if (bottomBar.fontSizeLayout != null) {
                bottomBar.fontSizeLayout.setBackgroundDrawable(null);
            }
            if (bottomBar.playLayout != null) {
                bottomBar.playLayout.setBackgroundDrawable(null);
            }
            if (bottomBar.orientationLayout != null) {
                bottomBar.orientationLayout.setBackgroundDrawable(null);
            }
            if (bottomBar.dayModeLayout != null) {
                bottomBar.dayModeLayout.setBackgroundDrawable(null);
            }
            if (bottomBar.commentLayout != null) {
                bottomBar.commentLayout.setBackgroundDrawable(null);
            }
            if (bottomBar.shareLayout != null) {
                bottomBar.shareLayout.setBackgroundDrawable(null);
            }
            if (bottomBar.ttsLayout != null) {
                bottomBar.ttsLayout.setBackgroundDrawable(null);
            }
            if (bottomBar.brightLayout != null) {
                bottomBar.brightLayout.setBackgroundDrawable(null);
            }
        }
        // Returning false leaves the event unconsumed, so the button's click listener still runs
        // after the highlight changes.
        return false;
    }

}
