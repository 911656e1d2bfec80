package com.obletec.bplusc.contacts;

import android.app.Activity;
import android.view.View;

/**
 * Cancel: closes the picker without a contact.
 */
class PickContactsNewCancelListener implements View.OnClickListener
{
    final PickContactsNew activity;

    PickContactsNewCancelListener(final PickContactsNew activity)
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
