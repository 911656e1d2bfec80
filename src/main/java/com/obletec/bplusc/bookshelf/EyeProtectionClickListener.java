/*
 * Toggles eye-protection mode on each click. The saved AppSettings flag decides which way to
 * switch; the listener then updates the reader settings, stores the opposite flag, changes the
 * activity's eyeProtectionButton background and shows a short toast.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.reader.settings.ReaderSettings;
import com.obletec.bplusc.settings.AppSettings;
import com.norvovik.client.R;

class EyeProtectionClickListener implements View.OnClickListener
{

    /**
     * Supplies the button to restyle and the context for the toast, so eyeProtectionButton must
     * already be set when the first click arrives.
     */
    final LocalMainActivity activity;

    EyeProtectionClickListener(LocalMainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // toggles eye protection mode
        if (AppSettings.isEyeProtectionOn())
        {
            // The flag is saved right after the reader setting changes, so the next click reads
            // the new state and switches back the other way.
            ReaderSettings.getInstance().disableEyeProtection();
            AppSettings.setEyeProtectionOn(false);
            activity.eyeProtectionButton.setBackgroundResource(R.drawable.eye_protection_close);
            Toast.makeText(activity.context,
                           R.string.eye_protection_close,
                           Toast.LENGTH_SHORT).show();
        }
        else
        {
            ReaderSettings.getInstance().enableEyeProtection();
            AppSettings.setEyeProtectionOn(true);
            activity.eyeProtectionButton.setBackgroundResource(R.drawable.eye_protection_open);
            Toast.makeText(activity.context,
                           R.string.eye_protection_open,
                           Toast.LENGTH_SHORT).show();
        }
    }
    

}
