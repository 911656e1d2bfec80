package com.obletec.bplusc.bookshelf;

import android.os.Handler;

import com.obletec.bplusc.database.BookshelfDao;
import com.obletec.bplusc.database.model.BookmarkList;
import com.obletec.bplusc.database.model.ContentInfo;
import com.obletec.bplusc.recentlyread.ReadingHistoryLoader;

import java.util.List;

/**
 * Writes the bookmarks of a cloud bookmark sync: the user's shelf books (userList) into the
 * shelf, the reading history (sysList) into the local history; then the shelf is told and the
 * missing covers are fetched.
 */
class BookmarkUploadThread extends Thread
{
    final BookshelfSyncManager manager;
    final ReadingHistoryLoader historyLoader;
    final BookmarkList sysList;
    final BookshelfDao bookshelfDao;
    final BookmarkList userList;
    /** Made on the calling (UI) thread, so the broadcast and cover requests run there. */
    final Handler doneHandler;

    BookmarkUploadThread(BookshelfSyncManager manager, ReadingHistoryLoader historyLoader, BookmarkList sysList,
            BookshelfDao bookshelfDao, BookmarkList userList)
    {
        this.manager = manager;
        this.historyLoader = historyLoader;
        this.sysList = sysList;
        this.bookshelfDao = bookshelfDao;
        this.userList = userList;
        this.doneHandler = new BookmarkUpdateHandler(manager);
    }

    @Override
    public void run()
    {
        if (userList != null)
        {
            // The shelf is read once before the loop, so every server entry is compared with the
            // shelf as it was at the start.
            BookmarkList shelf = bookshelfDao.getBookList(false);
            for (ContentInfo remote : userList)
            {
                // find scans the list linearly, so the merge costs shelf size times list size.
                ContentInfo local = find(shelf, remote.contentId);
                if (local == null || newer(remote, local))
                {
                    // This keeps the local folder and cover, so a newer server copy neither moves
                    // the book out of its folder nor drops its cover.
                    if (local != null)
                    {
                        remote.folderId = local.folderId;
                        remote.coverPath = local.coverPath;
                    }
                    bookshelfDao.addBook(remote);
                }
            }
        }
        if (sysList != null)
        {
            // The merge stores the server's entries that are new or newer than the stored ones.
            historyLoader.load(sysList);
        }
        // A stopped sync has still written its data, but it sends no refresh and requests no
        // covers.
        if (manager.stopped)
        {
            return;
        }
        // Message 0 is queued before the cover request on the same handler, so the shelf refreshes
        // first.
        doneHandler.sendEmptyMessage(0);
        doneHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                manager.downloadCovers();
            }
        });
    }

    private static ContentInfo find(List list, String contentId)
    {
        for (Object o : list)
        {
            ContentInfo info = (ContentInfo) o;
            if (info.contentId != null && info.contentId.equals(contentId))
            {
                return info;
            }
        }
        return null;
    }

    /** The server's bookmark time (its "time", 2024-01-31 08:00:00) is later than the shelf's (2024/01/31 08:00:00). */
    private static boolean newer(ContentInfo remote, ContentInfo local)
    {
        // Dashes become slashes so both times compare as text. A missing server time is empty and
        // is never newer; a missing shelf time loses to any server time.
        String tr = remote.bookmark.time == null ? "" : remote.bookmark.time.replace('-', '/');
        String tl = local.bookmark.updateTime == null ? "" : local.bookmark.updateTime;
        // Plain string order is correct only while both times keep the same fixed-width field
        // layout.
        return tr.compareTo(tl) > 0;
    }
}
