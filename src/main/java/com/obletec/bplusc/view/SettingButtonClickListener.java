package com.obletec.bplusc.view;

import android.view.View;

/** Title bar button: tells the screen holding the bar (a TitleBarListener). */
class SettingButtonClickListener implements View.OnClickListener
{
    final CMTitleBar titleBar;

    SettingButtonClickListener(CMTitleBar titleBar)
    {
        this.titleBar = titleBar;
    }

    @Override
    public void onClick(View v)
    {
        // Other screens ignore the click. The check guards the cast below.
        if (titleBar.context instanceof TitleBarListener)
        {
            ((TitleBarListener) titleBar.context).onSettingClickListener();
        }
    }
}
