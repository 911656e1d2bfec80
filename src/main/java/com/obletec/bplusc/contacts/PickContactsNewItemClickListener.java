package com.obletec.bplusc.contacts;

import android.view.View;
import android.widget.AdapterView;

/**
 * A contact row: it becomes the selection ("name:\nnumber") and OK is enabled. The choice is kept
 * so it is checked again when the search is cleared.
 */
class PickContactsNewItemClickListener implements AdapterView.OnItemClickListener
{
    final PickContactsNew activity;

    PickContactsNewItemClickListener(final PickContactsNew activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Here the adapter's item is the row text itself, a String; any other item type would fail
        // this cast.
        activity.noNumberText = (String) parent.getItemAtPosition(position);
        // restoreText keeps the choice so that it is checked again at restorePosition when the
        // search is cleared.
        activity.restoreText = activity.noNumberText;
        activity.restorePosition = position;
        activity.confirmButton.setEnabled(true);
    }
}
