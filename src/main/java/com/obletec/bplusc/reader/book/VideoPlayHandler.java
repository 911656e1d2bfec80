package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.norvovik.client.R;

/**
 * On the UI thread, for PlayStreamRunnable: what 0 shows the loading dialog, 1 starts the player
 * with the stream address in obj, 2 (no address found) shows the network hint.
 */
class VideoPlayHandler extends Handler {
    static final int SHOW_LOADING = 0;
    static final int PLAY = 1;
    static final int FAILED = 2;

    final VideoPlayHelper helper;

    VideoPlayHandler(VideoPlayHelper helper) {
        this.helper = helper;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        // The codes must stay in step with what PlayStreamRunnable sends.
        case SHOW_LOADING:
            helper.showLoading();
            break;
        case PLAY:
            // Loading is closed before either outcome so it never stays over the player or the
            // hint.
            helper.dismissLoading();
            // obj must be the stream address as a String; any other type fails the cast.
            helper.startPlayer(helper.getSafeContext(), (String) msg.obj);
            break;
        case FAILED:
            helper.dismissLoading();
            Toast.makeText(helper.getSafeContext(), R.string.network_error_hint, Toast.LENGTH_SHORT).show();
            break;
        default:
            break;
        }
    }
}
