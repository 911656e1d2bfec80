package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.login.LoginConstants;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseNode;

import java.util.ArrayList;

/**
 * Gets the user's system bookmarks (getSystemBookmark). Each ContentInfo of the answer is posted
 * as a DownloadData twice: LoginConstants.MSG_BOOKMARK_ADD (add it as a bookmark) and
 * LoginConstants.MSG_BOOKMARK_ADDLIST (save its download record).
 */
public class BookmarkListPresenter extends Presenter
{
    public BookmarkListPresenter(Context context, Handler handler)
    {
        // onResult never posts with this what; it sends both bookmark messages itself.
        super(context, handler, LoginConstants.MSG_BOOKMARK_ADDLIST);
    }

    @Override
    public void onResult(String resultCode, Bundle resultBundle)
    {
        ResponseData doc = loadCachedDocument();
        // Read once, so every message of this answer goes to the same handler.
        Handler target = handler;
        // Nothing is sent for a failed answer, a missing cached document or no handler.
        if (target == null || doc == null || !"0".equals(resultCode))
        {
            return;
        }
        ArrayList<ResponseNode> infos = doc.getNodes(
                "Response.GetSystemBookmarkRsp.ContentInfoList.ContentInfo");
        // An answer without any ContentInfo sends nothing.
        if (infos == null)
        {
            return;
        }
        for (ResponseNode info : infos)
        {
            DownloadData data = new DownloadData();
            data.contentId = value(info, "contentID");
            data.contentName = value(info, "contentName");
            data.contentType = value(info, "contentType");
            data.propertyId = value(info, "propertyID");
            data.format = value(info, "format");
            data.spId = value(info, "spID");
            data.categoryType = value(info, "categoryType");
            data.totalSize = value(info, "contentSize");
            // The same DownloadData object goes in both messages, so a change made by one receiver
            // is seen by the other.
            target.sendMessage(Message.obtain(target, LoginConstants.MSG_BOOKMARK_ADD, data));
            target.sendMessage(Message.obtain(target, LoginConstants.MSG_BOOKMARK_ADDLIST, data));
        }
    }

    private static String value(ResponseNode node, String name)
    {
        ArrayList<ResponseNode> children = node.getChildren(name);
        // Takes the first child only; a missing field leaves the property null.
        return children == null ? null : children.get(0).getValue();
    }

    @Override
    protected String getRequestName()
    {
        return "getSystemBookmark";
    }
}
