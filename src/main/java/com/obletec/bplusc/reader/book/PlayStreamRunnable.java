package com.obletec.bplusc.reader.book;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * On a worker thread: fetches the video play page and looks for the real stream address in its
 * rstp_url="..." attribute, then hands it to the helper's handler.
 */
class PlayStreamRunnable implements Runnable {
    final VideoPlayHelper helper;
    final String stream;
    final Context context;

    PlayStreamRunnable(VideoPlayHelper helper, String stream, Context context) {
        this.helper = helper;
        this.stream = stream;
        this.context = context;
    }

    @Override
    public void run() {
        // Loading is shown before the request; every Exception below still ends in FAILED, so the
        // handler always hears back.
        helper.handler.sendEmptyMessage(VideoPlayHandler.SHOW_LOADING);
        String url = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(stream).openConnection();
            // A stalled connect fails after 20 s, and a read fails after 20 s without data,
            // instead of holding the worker.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            InputStream in = connection.getInputStream();
            try {
                url = helper.extractRtspUrl(helper.readStream(in));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // A bad URL, a timeout or an HTTP error all leave url null, which leads to FAILED.
            e.printStackTrace();
        } finally {
            if (connection != null) {
                // Disconnected in finally, so the connection is released on failure as well.
                connection.disconnect();
            }
        }
        // An empty match counts as a failure, the same as no match.
        if (url != null && url.length() > 0) {
            helper.handler.obtainMessage(VideoPlayHandler.PLAY, url).sendToTarget();
        } else {
            helper.handler.sendEmptyMessage(VideoPlayHandler.FAILED);
        }
    }
}
