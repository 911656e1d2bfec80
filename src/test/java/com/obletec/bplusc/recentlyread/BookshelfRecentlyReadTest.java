package com.obletec.bplusc.recentlyread;

import static org.junit.Assert.assertEquals;

import com.obletec.bplusc.database.BookmarkDao;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.model.BookmarkList;
import com.obletec.bplusc.database.model.ContentInfo;
import com.obletec.bplusc.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The reading history behind the recently-read block: one entry per book, newest first. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfRecentlyReadTest
{
    @Before
    public void setUp()
    {
        AppSettings.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown()
    {
        DatabaseManager.closeAll();
    }

    private static ContentInfo remote(String id, String chapter, String time)
    {
        ContentInfo info = new ContentInfo();
        info.contentId = id;
        info.contentName = "Book " + id;
        info.bookmark.chapterName = chapter;
        info.bookmark.updateTime = time;
        return info;
    }

    @Test
    public void serverHistoryIsMergedNewerPositionWins()
    {
        BookmarkDao.getInstance().addBookmark("1", "Book 1", 1, "c2", "Chapter 2", null, null, 10, "", "A");
        ReadingHistoryLoader loader = new ReadingHistoryLoader(RuntimeEnvironment.getApplication());
        List local = loader.loadHistory();
        assertEquals(1, local.size());
        String localTime = ((ContentInfo) local.get(0)).bookmark.updateTime;

        BookmarkList fromServer = new BookmarkList();
        fromServer.add(remote("1", "Chapter 1", "2000/01/01 00:00:00"));
        fromServer.add(remote("2", "Chapter 9", "2999/01/01 00:00:00"));
        List merged = loader.load(fromServer);

        assertEquals(2, merged.size());
        // The book read on the server later comes first; book 1 keeps its newer local position.
        assertEquals("2", ((ContentInfo) merged.get(0)).contentId);
        assertEquals("Chapter 2", ((ContentInfo) merged.get(1)).bookmark.chapterName);
        assertEquals(localTime, ((ContentInfo) merged.get(1)).bookmark.updateTime);
        // The server's newer entry is stored: without a server list it is still there.
        assertEquals(2, loader.load(null).size());
    }
}
