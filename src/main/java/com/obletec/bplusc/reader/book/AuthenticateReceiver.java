package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * After a login (AUTHENTICATE_SUCCESS) or a web page refresh (WEB_VIEW_REFRESH_ACTION) the shelf
 * state of the book is shown again. A chapter still waited for is requested again by the login's
 * own callback (RetryRequestCallback, LoginSuccessCallback), once.
 */
final class AuthenticateReceiver extends BroadcastReceiver {
    final BookReader reader;

    AuthenticateReceiver(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the bookmark button is refreshed here, so this broadcast never requests a chapter
        // again.
        reader.refreshBookmarkButton();
    }
}
