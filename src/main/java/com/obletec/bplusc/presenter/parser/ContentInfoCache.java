package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.database.model.ContentInfo;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseNode;

/**
 * Reads the ContentInfo element of an answer (contentID, contentName, contentType, authorName,
 * description, bigLogo) into a ContentInfo; null when there is none.
 */
public class ContentInfoCache
{
    /**
     * Shared instance; it holds no fields, so concurrent parses do not affect each other.
     */
    private static final ContentInfoCache instance = new ContentInfoCache();

    public static ContentInfoCache getInstance()
    {
        return instance;
    }

    public ContentInfo parse(ResponseData doc)
    {
        if (doc == null || doc.getRoot() == null)
        {
            return null;
        }
        // Only the first ContentInfo that findFirst returns from the root is read. A missing
        // element gives null, not an empty ContentInfo.
        ResponseNode node = doc.getRoot().findFirst("ContentInfo");
        if (node == null)
        {
            return null;
        }
        ContentInfo info = new ContentInfo();
        // The answer spells the element contentID; the field is contentId.
        info.contentId = node.getChildValue("contentID");
        info.contentName = node.getChildValue("contentName");
        info.contentType = node.getChildValue("contentType");
        info.authorName = node.getChildValue("authorName");
        info.description = node.getChildValue("description");
        info.bigLogo = node.getChildValue("bigLogo");
        return info;
    }
}
