package com.obletec.bplusc.contacts;

import android.app.Activity;
import android.view.View;

/**
 * Cancel: closes the picker without a contact.
 */
class PickContacts20CancelListener implements View.OnClickListener
{
    final PickContactsNew20 activity;

    PickContacts20CancelListener(final PickContactsNew20 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // The result is set before finish so that the caller receives it as cancelled, with no
        // data.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
