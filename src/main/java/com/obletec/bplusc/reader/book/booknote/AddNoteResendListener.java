/*
 * Passed to handleSessionError when adding a note gets status 7071. After a successful login it
 * rebuilds and resends the add from the activity's fields; otherwise it hides the loading dialog
 * and shows the network error hint.
 */
package com.obletec.bplusc.reader.book.booknote;

import android.widget.Toast;

import com.obletec.bplusc.login.LoginCallback;
import com.norvovik.client.R;

class AddNoteResendListener implements LoginCallback {
    final BookNoteEditActivity activity;
    
    AddNoteResendListener(BookNoteEditActivity a) {
        activity = a;
    }
    
    @Override
    public void resendRequest(boolean login) {
        if(login) {
            activity.sendAddNoteRequest();
        }
        else {
            activity.hideLoading();
            Toast.makeText(activity.context, activity.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
        }
    }
}
