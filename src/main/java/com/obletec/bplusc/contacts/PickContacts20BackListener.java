package com.obletec.bplusc.contacts;

import android.view.View;

/**
 * The title bar's back button: closes the picker.
 */
class PickContacts20BackListener implements View.OnClickListener
{
    final PickContactsNew20 activity;

    PickContacts20BackListener(final PickContactsNew20 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // No result is set here, so the caller gets RESULT_CANCELED unless one was set earlier.
        activity.finish();
    }
}
