package com.obletec.bplusc.reader.ui.share;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The receiver field of the SMS share: the typed text is the receiver's number, and the phone's
 * contacts whose name or number contain it are looked up (on a thread) and offered below.
 */
class ContactTextWatcher implements TextWatcher {
    final ShareSMSActivity activity;

    ContactTextWatcher(ShareSMSActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = s.toString().trim();
        // The number is set before the empty check, so clearing the field also clears the number.
        activity.receiverNumber = keyword;
        if (keyword.length() == 0) {
            activity.searchLayout.setVisibility(android.view.View.GONE);
            return;
        }
        // Each change starts a new thread. Earlier searches are not stopped, and only the latest
        // thread is kept.
        activity.thread = new Thread(new ContactSearchTask(activity, keyword));
        activity.thread.start();
    }
}
