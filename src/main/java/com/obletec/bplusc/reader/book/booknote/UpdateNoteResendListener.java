/*
 * Passed to handleSessionError when a note update gets status 7071. After a successful login it
 * replays the kept updatePresenter's request; after a failed login, or with no presenter, it hides
 * the loading dialog and shows the network error hint.
 */
package com.obletec.bplusc.reader.book.booknote;

import android.widget.Toast;

import com.obletec.bplusc.login.LoginCallback;
import com.norvovik.client.R;

class UpdateNoteResendListener implements LoginCallback {
    final BookNoteEditActivity activity;

    UpdateNoteResendListener(BookNoteEditActivity a) {
        activity = a;
    }

    @Override
    public void resendRequest(boolean login) {
        if (login && activity.updatePresenter != null) {
            activity.updatePresenter.retryRequest();
        } else {
            activity.hideLoading();
            Toast.makeText(activity.context, activity.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
        }
    }

}
