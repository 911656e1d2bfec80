package com.obletec.bplusc.reader.paper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

/**
 * Small helpers of the reader's web pages: the wap page of a book, the network state and the
 * screen size.
 */
public class PaperUtils {

    /** The book's detail page; type 2 opens it on its comment section. */
    private static final String BOOK_PAGE_URL = "http://wap.reader.example/rbc/l/v.jsp?vt=3&bid=";

    public static String getUrl(int type, String contentId) {
        // A null id gives the bare page address ending at bid=.
        String url = BOOK_PAGE_URL + (contentId == null ? "" : contentId);
        if (type == 2) {
            // Only type 2 adds the comment tab, and any other type opens the plain page.
            url = url + "&tab=comment";
        }
        return url;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager or no active network counts as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // The metrics come from the default display of the activity's window.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }
}
