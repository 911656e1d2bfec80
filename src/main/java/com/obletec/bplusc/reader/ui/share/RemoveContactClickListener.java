package com.obletec.bplusc.reader.ui.share;

import android.view.View;

/**
 * The cross on a chosen receiver: the contact leaves the selection.
 */
class RemoveContactClickListener implements View.OnClickListener {
    final ShareSMSActivity activity;

    RemoveContactClickListener(ShareSMSActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Object contact = v.getTag();
        if (contact == null || activity.selectedContacts == null) {
            return;
        }
        // remove(Object) drops the first equal entry. ContactInfo has no equals of its own, so the
        // tag must be the same object.
        activity.selectedContacts.remove(contact);
        // The chosen receivers are rebuilt from the list rather than one view being removed.
        activity.selectedLayout.removeAllViews();
        activity.showSelectedContacts(activity.selectedContacts);
    }
}
