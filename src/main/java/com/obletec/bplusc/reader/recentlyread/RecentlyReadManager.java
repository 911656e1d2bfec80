package com.obletec.bplusc.reader.recentlyread;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.presenter.Presenter;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseNode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fetches the user's server bookmarks of one book (getUserBookmark with the contentId; the answer
 * reaches the handler with what = 68) and turns the answer into the reader's bookmark entries:
 * maps with contentId, chapterID, chapterName, location and bookmarkID.
 */
public class RecentlyReadManager {

    private final String contentId;
    private ContentBookmarkRequest request;

    /**
     * The request goes out as soon as the manager is made; the answer arrives later on the
     * handler.
     */
    public RecentlyReadManager(Context context, String contentId, Handler handler) {
        this.contentId = contentId;
        request = new ContentBookmarkRequest(context, handler);
        Bundle bundle = new Bundle();
        bundle.putString("contentId", contentId);
        request.sendRequest(bundle);
    }

    /** The bookmarks of this book in the answer (an empty list when it has none), or null. */
    public ArrayList parseBookMarks(ResponseData data) {
        if (data == null) {
            return null;
        }
        ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
        ArrayList<ResponseNode> infos = data.getNodes("Response.GetUserBookmarkRsp.ContentInfoList.ContentInfo");
        if (infos == null) {
            return result;
        }
        for (ResponseNode info : infos) {
            String id = info.getChildValue("contentID");
            String position = info.getChildValue("position");
            String chapterId = info.getChildValue("chapterID");
            // Entries of other books, or entries without a chapter or position, are skipped.
            if (id == null || !id.equals(contentId) || chapterId == null || position == null) {
                continue;
            }
            // The position must be a whole number: " 1200 " is kept as "1200", while "12a" drops
            // the entry.
            try {
                Integer.parseInt(position.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            HashMap<String, String> bookmark = new HashMap<String, String>();
            bookmark.put("contentId", id);
            bookmark.put("chapterID", chapterId);
            // chapterName and bookmarkID may be null in the map.
            bookmark.put("chapterName", info.getChildValue("chapterName"));
            bookmark.put("location", position.trim());
            bookmark.put("bookmarkID", info.getChildValue("bookmarkID"));
            result.add(bookmark);
        }
        return result;
    }

    public void release() {
        // The request is cancelled before it is released; clearing the field makes a second call
        // do nothing.
        if (request != null) {
            request.cancelRequest();
            request.release();
            request = null;
        }
    }

    /** getUserBookmark for one book; the answer goes to the handler as what 68. */
    static class ContentBookmarkRequest extends Presenter {

        ContentBookmarkRequest(Context context, Handler handler) {
            super(context, handler, 68);
        }

        @Override
        protected String getRequestName() {
            return "getUserBookmark";
        }
    }
}
