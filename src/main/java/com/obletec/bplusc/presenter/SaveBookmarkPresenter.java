package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.database.BookmarkDao;
import com.obletec.bplusc.presenter.xml.ResponseData;

/**
 * Saves the reading position as the system bookmark of a content (what = 5). When there is no
 * network or session the request can be parked in the service and sent later. The answer's id,
 * that of the book's reading mark on the server, goes to the book's stored reading place.
 */
public class SaveBookmarkPresenter extends Presenter
{
    private String contentId;

    public SaveBookmarkPresenter(Context context, Handler handler)
    {
        super(context, handler, 5);
    }

    public final long sendDelayedRequest(Bundle params)
    {
        // Like a normal send, but with the delay flag set so the request can be parked.
        return sendRequestInternal(params, true);
    }

    @Override
    protected String getRequestName()
    {
        return "addSystemBookmark";
    }

    @Override
    public void prepareParams(Bundle reqParams)
    {
        // The key is "contentID". Any other spelling leaves contentId null.
        contentId = reqParams == null ? null : reqParams.getString("contentID");
    }

    @Override
    protected Object parse(String resultCode, ResponseData doc)
    {
        // Only a successful answer with a document updates the stored reading mark. A failure
        // leaves the stored mark unchanged.
        if ("0".equals(resultCode) && doc != null)
        {
            BookmarkDao.getInstance().setReadingBookmarkId(contentId, doc.getValue("Response.AddSystemBookmarkRsp.bookmarkID"));
        }
        return doc;
    }
}
