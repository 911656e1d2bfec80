/*
 * Restarts the contact query on every edit: afterTextChanged stores the new text as the activity's
 * filter, then runs the activity itself, which is a Runnable, on a new thread.
 */
package com.obletec.bplusc.contacts;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Typing in the search box: queries the contacts again with the new filter.
 */
class PickContactsNewSearchWatcher implements TextWatcher
{
    final PickContactsNew activity;

    PickContactsNewSearchWatcher(final PickContactsNew activity)
    {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // The filter is written before start(), so the new thread reads this text.
        activity.loaderFilter = s.toString();
        activity.loaderThread = new Thread(activity);
        activity.loaderThread.start();
    }
}
