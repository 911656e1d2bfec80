package com.obletec.bplusc.reader.widget;

import android.view.View;
import android.widget.ImageView;

import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.reader.settings.ReaderSettings;
import com.norvovik.client.R;

/**
 * Internal-use listener that toggles the eye protection mode.
 */
class EyeProtectionToggleListener implements View.OnClickListener
{
    /** Outer class reference. */
    final AbsScrollableIndicatorBar indicatorBar;

    /** Toggle icon to display. */
    final ImageView eyeIcon;

    /**
     * Creates a new listener for handling eye protection toggle events.
     *
     * @param bar Outer class reference.
     * @param icon The icon to show.
     */
    EyeProtectionToggleListener(AbsScrollableIndicatorBar bar, ImageView icon)
    {
        indicatorBar = bar;
        eyeIcon = icon;
    }

    @Override
    public void onClick(View v)
    {
        // The stored flag decides the direction, so each click flips the reader mode, the stored
        // flag and the icon together.
        if (AppSettings.isEyeProtectionOn())
        {
            ReaderSettings.getInstance().disableEyeProtection();
            AppSettings.setEyeProtectionOn(false);
            eyeIcon.setBackgroundResource(R.drawable.eye_protection_close);
        }
        else
        {
        	ReaderSettings.getInstance().enableEyeProtection();
            AppSettings.setEyeProtectionOn(true);
            eyeIcon.setBackgroundResource(R.drawable.eye_protection_open);            
        }
    }
}
