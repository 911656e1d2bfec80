package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.norvovik.client.R;

/**
 * Opens the catalog view when the network is available, otherwise shows a
 * network error hint.
 */
class NetworkCheckTask extends LoginCallback2 {

    /**
     * Login callback that opens the navigation view only while the network is available.
     */
    final BookReader reader;

    NetworkCheckTask(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void execute() {
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(reader.context, reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
        } else {
            reader.openChapterList();
        }
    }
}
