package com.obletec.bplusc.contacts;

import android.widget.CheckedTextView;

/**
 * One contact row: its name and number and the text view showing them.
 */
class PickContacts20ViewHolder
{
    final PickContactsNew20 activity;
    String name;
    String number;
    /**
     * The row's text view. A click copies its text into the selection.
     */
    CheckedTextView text;

    PickContacts20ViewHolder(final PickContactsNew20 activity)
    {
        this.activity = activity;
    }
}
