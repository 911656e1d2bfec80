package com.obletec.bplusc.collection;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Once the book list is laid out the loading picture goes away.
 */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final CollectionListActivity activity;

    LayoutListener(CollectionListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout()
    {
        // Layout passes repeat; the flag hides the loading picture on the first pass only.
        if (!activity.initialized)
        {
            activity.initialized = true;
            activity.loadingView.setVisibility(View.GONE);
        }
    }
}
