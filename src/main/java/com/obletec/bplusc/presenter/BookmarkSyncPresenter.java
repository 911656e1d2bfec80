package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.login.BookmarkXmlParser;

/**
 * Sends the getUserBookmark request; the answer is posted with what = 37, its bookmark lists
 * (BookmarkXmlParser) in the data under "sys" and "user".
 */
public class BookmarkSyncPresenter extends Presenter
{
    /**
     * Kept because the bookmark parser needs a context.
     */
    private final Context context;

    public BookmarkSyncPresenter(Context context, Handler handler)
    {
        super(context, handler, 37);
        this.context = context;
    }

    @Override
    protected String getRequestName()
    {
        return "getUserBookmark";
    }

    @Override
    public void onResult(String resultCode, Bundle resultBundle)
    {
        if (resultBundle == null)
        {
            resultBundle = new Bundle();
        }
        // Parsed before super.onResult, so both lists are already in the bundle it posts.
        BookmarkXmlParser parser = new BookmarkXmlParser(getCachePath(), context, handler);
        resultBundle.putSerializable("sys", parser.getSystemBookmark());
        resultBundle.putSerializable("user", parser.getUserBookmark());
        super.onResult(resultCode, resultBundle);
    }
}
