package com.obletec.bplusc.presenter.nativerequest;

import com.obletec.bplusc.database.model.BookRecord;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One page of the cloud shelf backup. The page comes as the map "bakCloudBookShelfData"
 * (onlineOrdownload, uploadTime, isfinish and the books under bak_cloud_list); its values are
 * written as elements of the request, each book as a ContentInfo element named the way the sync
 * answer names the same fields.
 */
public class bakCloudBookShelf extends NativeRequest
{
    private static final long serialVersionUID = 1L;

    /** The id the backup or sync run gave all its pages ("batch_id"), so late answers can be told apart. */
    public long getBatch_id()
    {
        Object id = params.get("batch_id");
        // Only a Long counts; an Integer, a string or a missing value gives 0.
        return id instanceof Long ? (Long) id : 0L;
    }

    @Override
    public String getXMLParam()
    {
        StringBuilder sb = new StringBuilder("<Request><BakCloudBookShelfReq>");
        for (Map.Entry<String, Serializable> entry : params.entrySet())
        {
            // Map values are flattened one level: each entry becomes its own element directly
            // under BakCloudBookShelfReq, not wrapped in the map's key.
            if (entry.getValue() instanceof Map)
            {
                for (Object e : ((Map) entry.getValue()).entrySet())
                {
                    Map.Entry field = (Map.Entry) e;
                    // Any List inside the page map is written as a book list, whatever its key.
                    if (field.getValue() instanceof List)
                    {
                        appendBooks(sb, String.valueOf(field.getKey()), (List) field.getValue());
                    }
                    else
                    {
                        append(sb, String.valueOf(field.getKey()), field.getValue());
                    }
                }
            }
            else
            {
                // Other parameters, batch_id among them, are written as their text. A top-level
                // list is not split into elements here.
                append(sb, entry.getKey(), entry.getValue());
            }
        }
        return sb.append("</BakCloudBookShelfReq></Request>").toString();
    }

    private static void appendBooks(StringBuilder sb, String name, List books)
    {
        // The list element is written even when empty or when no item is a BookRecord, e.g.
        // <bak_cloud_list></bak_cloud_list>.
        sb.append('<').append(name).append('>');
        for (Object item : books)
        {
            // Items that are not BookRecord are skipped without a trace in the body.
            if (!(item instanceof BookRecord))
            {
                continue;
            }
            BookRecord book = (BookRecord) item;
            sb.append("<ContentInfo>");
            append(sb, "contentID", book.contentId);
            append(sb, "contentName", book.contentName);
            append(sb, "chapterID", book.chapterId);
            append(sb, "position", book.position);
            append(sb, "isFascicle", book.isFascicle);
            append(sb, "fascicleID", book.fascicleIds);
            append(sb, "onlineOrdownload", book.onlineOrDownload);
            append(sb, "timeStamp", book.timeStamp);
            append(sb, "folderId", book.folderId);
            append(sb, "folderName", book.folderName);
            append(sb, "floderLastTime", book.folderLastTime);
            sb.append("</ContentInfo>");
        }
        sb.append("</").append(name).append('>');
    }

    private static void append(StringBuilder sb, String name, Object value)
    {
        // A null field leaves out its element rather than writing an empty one.
        if (value != null)
        {
            sb.append('<').append(name).append('>').append(escape(value.toString()))
                    .append("</").append(name).append('>');
        }
    }
}
