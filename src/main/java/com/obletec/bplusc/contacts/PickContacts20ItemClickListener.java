package com.obletec.bplusc.contacts;

import android.view.View;
import android.widget.AdapterView;

/**
 * A contact row: it becomes the selection ("name:\nnumber") and OK is enabled. The choice is kept
 * so it is checked again when the search is cleared.
 */
class PickContacts20ItemClickListener implements AdapterView.OnItemClickListener
{
    final PickContactsNew20 activity;

    PickContacts20ItemClickListener(final PickContactsNew20 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        PickContacts20ViewHolder holder = (PickContacts20ViewHolder) view.getTag();
        // Built from the row's data, not its shown text, which shortens long names and numbers.
        activity.selectedText = (holder.name == null ? "" : holder.name + ":\n") + (holder.number == null ? "" : holder.number);
        activity.pendingSelection = activity.selectedText;
        activity.restorePosition = position;
        activity.listView.setItemChecked(position, true);
        activity.confirmButton.setEnabled(true);
        activity.updateButtons(activity.confirmButton);
    }
}
