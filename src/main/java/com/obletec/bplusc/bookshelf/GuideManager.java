package com.obletec.bplusc.bookshelf;

import android.view.View;

/**
 * The guide overlay shown over the main screen; current is the one on screen, or null.
 */
public class GuideManager
{
    public static GuideManager current;

    private View guideView;

    public static boolean isShowing()
    {
        return current != null && current.guideView != null
                && current.guideView.getVisibility() == View.VISIBLE;
    }

    public void dismiss()
    {
        if (guideView != null)
        {
            guideView.setVisibility(View.GONE);
        }
        if (current == this)
        {
            current = null;
        }
    }

    /** Shows the guide again when its screen comes back. */
    public void refresh()
    {
        if (guideView != null)
        {
            guideView.setVisibility(View.VISIBLE);
        }
    }
}
