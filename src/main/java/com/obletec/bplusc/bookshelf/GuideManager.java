package com.obletec.bplusc.bookshelf;

import android.view.View;

/**
 * The guide overlay shown over the main screen; instance is the one on screen, or null.
 */
public class GuideManager
{
    public static GuideManager instance;

    private View guideView;

    public static boolean isShowing()
    {
        return instance != null && instance.guideView != null
                && instance.guideView.getVisibility() == View.VISIBLE;
    }

    public void dismiss()
    {
        if (guideView != null)
        {
            // The view is hidden, not removed, so refresh can show it again.
            guideView.setVisibility(View.GONE);
        }
        // Another guide may have taken instance since; only the current one clears it.
        if (instance == this)
        {
            instance = null;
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
