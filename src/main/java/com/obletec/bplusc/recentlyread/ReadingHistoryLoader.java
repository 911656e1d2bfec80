package com.obletec.bplusc.recentlyread;

import android.content.Context;

import com.obletec.bplusc.database.BookmarkDao;
import com.obletec.bplusc.database.model.BookmarkList;
import com.obletec.bplusc.database.model.ContentInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The reading history: the newest reading position of each book, newest first.
 */
public class ReadingHistoryLoader
{
    /**
     * Held but not read by the merge; the history comes from BookmarkDao and the server list.
     */
    private final Context context;

    public ReadingHistoryLoader(Context context)
    {
        this.context = context;
    }

    /** The history stored on this device, newest first. */
    public List loadHistory()
    {
        // With no server list nothing is stored; the stored entries come back sorted newest first.
        return load(null);
    }

    /**
     * The stored history merged with a history list from the server: one entry per book, the
     * newer position winning (and stored), newest first.
     */
    public List load(BookmarkList list)
    {
        List<ContentInfo> merged = new ArrayList<ContentInfo>();
        // The DAO's list is untyped; each element is cast, so anything but a ContentInfo fails
        // here.
        for (Object o : BookmarkDao.getInstance().getHistoryList())
        {
            merged.add((ContentInfo) o);
        }
        if (list != null)
        {
            for (ContentInfo remote : list)
            {
                // The server's time ("2024-01-31 08:00:00") and author under the history's names.
                if (remote.bookmark.updateTime == null && remote.bookmark.time != null)
                {
                    // Only an entry without updateTime takes the server's time, with its dashes
                    // turned into slashes ("2024/01/31 08:00:00") so it sorts in text order with
                    // the stored times.
                    remote.bookmark.updateTime = remote.bookmark.time.replace('-', '/');
                }
                if (remote.author == null)
                {
                    remote.author = remote.authorName;
                }
                // The search covers server entries already taken, so a book listed twice by the
                // server keeps the newer of the two. An entry with a null contentId never matches
                // and is always added.
                int index = indexOf(merged, remote.contentId);
                if (index < 0)
                {
                    merged.add(remote);
                }
                else if (compareTime(remote, merged.get(index)) > 0)
                {
                    merged.set(index, remote);
                }
                else
                {
                    // The stored place stays, with the id of the server's mark, by which it is deleted.
                    BookmarkDao.getInstance().setReadingBookmarkId(remote.contentId, remote.bookmark.bookmarkId);
                    continue;
                }
                // A new or newer place from the server is stored, so that it stays in the history.
                BookmarkDao.getInstance().addHistory(remote);
            }
        }
        // Collections.sort is stable, so entries with equal times keep their order: stored ones
        // first, then the server's.
        Collections.sort(merged, new Comparator<ContentInfo>()
        {
            @Override
            public int compare(ContentInfo a, ContentInfo b)
            {
                // Arguments swapped for descending order; entries without a time compare as "" and
                // so go last.
                return compareTime(b, a);
            }
        });
        return merged;
    }

    private static int indexOf(List<ContentInfo> list, String contentId)
    {
        for (int i = 0; i < list.size(); i++)
        {
            String id = list.get(i).contentId;
            if (id != null && id.equals(contentId))
            {
                return i;
            }
        }
        return -1;
    }

    /** Update times are "yyyy/MM/dd HH:mm:ss", so their text order is their time order. */
    private static int compareTime(ContentInfo a, ContentInfo b)
    {
        // A missing time reads as "", which is older than any real time.
        String ta = a.bookmark.updateTime == null ? "" : a.bookmark.updateTime;
        String tb = b.bookmark.updateTime == null ? "" : b.bookmark.updateTime;
        return ta.compareTo(tb);
    }
}
