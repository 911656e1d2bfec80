package com.obletec.bplusc.bookshelf;

import android.view.View;

/**
 * A tap outside the entries closes the filter popup.
 */
class StyleLayoutClickListener implements View.OnClickListener
{
    final FileStylePopupWindow popupWindow;

    StyleLayoutClickListener(FileStylePopupWindow popupWindow)
    {
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v)
    {
        // No entry is chosen; only the popup closes.
        popupWindow.dismiss();
    }
}
