package com.obletec.bplusc.bookshelf;

import android.view.animation.Animation;

/**
 * After the stolen book's shake, its popup shows.
 */
class ShakeAnimationListener implements Animation.AnimationListener
{
    final BookShelfListViewAdapter adapter;

    ShakeAnimationListener(BookShelfListViewAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        // animating is true only between the start and end of the shake.
        adapter.animating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        adapter.animating = false;
        // The flag is cleared before the popup shows, and the popup shows only after the shake
        // ends.
        adapter.showPopupWindow();
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
