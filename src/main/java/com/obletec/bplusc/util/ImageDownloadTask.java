package com.obletec.bplusc.util;

import android.content.Context;
import android.os.AsyncTask;

import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.view.RecommendBookAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image in the background: execute(url, filePath) saves the answer of the HTTP GET to
 * filePath (through a temporary file, so a broken download leaves no partial image). A saved image
 * reaches the caller's screen: the reader's recommended-books list shows it.
 */
public class ImageDownloadTask extends AsyncTask<String, Void, Boolean> {

    private static final String TAG = "ImageDownloadTask";
    /**
     * Used for both the connect and the read timeout: 15 s each.
     */
    static final int TIMEOUT_MS = 15000;

    private final Context context;

    public ImageDownloadTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        // Runs on the UI thread. Only a BookReader context has a list to refresh.
        RecommendBookAdapter adapter = context instanceof BookReader ? ((BookReader) context).getRecommendAdapter() : null;
        if (saved.booleanValue() && adapter != null) {
            adapter.refresh();
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Both the URL and the target path are required; without them nothing is fetched.
        if (params == null || params.length < 2 || params[0] == null || params[1] == null) {
            return Boolean.FALSE;
        }
        return Boolean.valueOf(download(params[0], new File(params[1])));
    }

    static boolean download(String url, File target) {
        // The temporary file sits beside the target, so the rename stays in one folder.
        File tmp = new File(target.getPath() + ".tmp");
        HttpURLConnection conn = null;
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Any status but 200, redirects included, counts as failure. No temporary file exists
            // yet at this point.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at end of stream, which ends the loop.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // The target appears only whole; the result of the rename is the task's result.
            return tmp.renameTo(target);
        } catch (IOException e) {
            Logger.warn(TAG, "image not fetched: " + url + " " + e);
            tmp.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
