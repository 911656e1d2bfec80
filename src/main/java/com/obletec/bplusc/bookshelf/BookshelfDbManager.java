package com.obletec.bplusc.bookshelf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obletec.bplusc.bookshelf.folder.FolderSelection;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.BookmarkDao;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.BookshelfDao;
import com.obletec.bplusc.database.model.ContentInfo;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.FolderInfo;
import com.obletec.bplusc.util.FileUtil;
import com.obletec.bplusc.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The shelf over the database: the shelf folders (table folder), the book rows of
 * BookDatabase and the online shelf records of BookshelfDao, filed into folders by their folder
 * id.
 */
public class BookshelfDbManager
{
    /** The shelf folders: table folder of the reader database (as ContentInfoDao reads it). */
    private static final String FOLDER_TABLE = "folder";

    private static BookshelfDbManager instance;

    private final DatabaseHelper helper;

    private BookshelfDbManager(Context context)
    {
        // The application context is used so the singleton holds no activity.
        helper = new DatabaseHelper(context.getApplicationContext());
    }

    /**
     * The first caller's context wins, and later contexts are ignored until release.
     */
    public static synchronized BookshelfDbManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new BookshelfDbManager(context);
        }
        return instance;
    }

    /**
     * The next getInstance opens a new helper. Releasing a stale instance leaves the current
     * singleton in place.
     */
    public synchronized void release()
    {
        helper.close();
        if (instance == this)
        {
            instance = null;
        }
    }

    // ---------------------------------------------------------------- shelf cells

    /**
     * The cells of the main shelf (folderId null: the folders, the books filed in no folder, then
     * the empty slot) or of one folder (its books). Books are newest first.
     */
    public List getShelfItems(String folderId)
    {
        List items = new ArrayList();
        List folders = getFolders();
        // Each folder gets a cell that is filled below with its books, on the main shelf as well
        // as in folder views.
        HashMap folderById = new HashMap();
        for (Object o : folders)
        {
            FolderInfo info = (FolderInfo) o;
            FolderSelection folder = new FolderSelection();
            folder.folderInfo = info;
            folder.books = new ArrayList();
            folderById.put(info.id, folder);
        }
        List books = new ArrayList();
        List<BookshelfItem> all = new ArrayList<BookshelfItem>();
        List<String> downloaded = new ArrayList<String>();
        for (DownloadData data : queryBooks())
        {
            BookshelfItem item = new BookshelfItem();
            item.data = data;
            // Stored rows get status 6 if preset and 3 otherwise; online-only records get status
            // 2.
            item.status = isPresetBook(data) ? 6 : 3;
            all.add(item);
            // When an online record has the same content id as a stored row, it is skipped and the
            // stored row wins.
            downloaded.add(data.contentId);
        }
        // Online-only records are appended after all stored rows, whatever their age.
        for (ContentInfo info : BookshelfDao.getInstance().getBookList(false))
        {
            // Records without a content id are never shown.
            if (info.contentId != null && !downloaded.contains(info.contentId))
            {
                BookshelfItem item = new BookshelfItem();
                item.data = toDownloadData(info);
                item.status = 2;
                all.add(item);
            }
        }
        for (BookshelfItem item : all)
        {
            DownloadData data = item.data;
            item.type = 0;
            // A folder id that names no existing folder counts as no folder, so that book appears
            // on the main shelf.
            FolderSelection folder = data.folderId == null ? null : (FolderSelection) folderById.get(data.folderId);
            if (folder != null)
            {
                folder.books.add(item);
            }
            // The main shelf takes books with no known folder. A folder view takes books whose id
            // equals folderId, even if that folder is gone.
            if (folderId == null ? folder == null : folderId.equals(data.folderId))
            {
                books.add(item);
            }
        }
        if (folderId == null)
        {
            // Folders come first in getFolders order, then the books, then the slot (type 3).
            for (Object o : folders)
            {
                items.add(folderById.get(((FolderInfo) o).id));
            }
        }
        items.addAll(books);
        if (folderId == null)
        {
            ShelfItem slot = new ShelfItem();
            slot.type = 3;
            items.add(slot);
        }
        return items;
    }

    /** The book rows, last stored first: one per content id (its newest row), and every local file. */
    private List<DownloadData> queryBooks()
    {
        // Rows arrive newest _id first, so keeping the first row per content id keeps its newest
        // row.
        List<DownloadData> list = BookDatabase.getInstance().query(null, null, "_id", true);
        List<DownloadData> books = new ArrayList<DownloadData>();
        List<String> seen = new ArrayList<String>();
        if (list != null)
        {
            for (DownloadData data : list)
            {
                // Null rows are skipped, and rows without a content id (local files) are all kept.
                // seen is a list, so this is quadratic in the row count.
                if (data == null || (data.contentId != null && seen.contains(data.contentId)))
                {
                    continue;
                }
                if (data.contentId != null)
                {
                    seen.add(data.contentId);
                }
                books.add(data);
            }
        }
        return books;
    }

    /** An online shelf record as the shelf cell's data. */
    private static DownloadData toDownloadData(ContentInfo info)
    {
        DownloadData data = new DownloadData();
        data.contentId = info.contentId;
        data.contentName = info.contentName;
        data.contentType = info.contentType;
        // author is preferred over authorName, and coverUrl falls back to bigLogo.
        data.authorName = info.author != null ? info.author : info.authorName;
        data.bigLogo = info.bigLogo;
        data.coverUrl = info.coverUrl != null ? info.coverUrl : info.bigLogo;
        data.localCoverPath = info.coverPath;
        data.folderId = info.folderId;
        // info.bookmark must be non-null here.
        data.bookmarkId = info.bookmark.bookmarkId;
        data.chapterId = info.bookmark.chapterId;
        data.chapterName = info.bookmark.chapterName;
        // For example, chapterIndex 12 becomes "12".
        data.chapterNum = String.valueOf(info.bookmark.chapterIndex);
        data.position = info.bookmark.position;
        // An online record has no download, so its size is "0".
        data.totalSize = "0";
        return data;
    }

    private static boolean isPresetBook(DownloadData data)
    {
        // The marker counts in either the url or the extra info.
        return (data.url != null && data.url.contains("isPreSetBook=1"))
                || (data.extraInfo != null && data.extraInfo.contains("isPreSetBook=1"));
    }

    /** Paths of the imported local files (rows with a file and no content id), each mapped to TRUE. */
    public HashMap getImportedBooks()
    {
        HashMap imported = new HashMap();
        for (DownloadData data : queryBooks())
        {
            // Portal books with a file are not imported files, so only rows without a content id
            // count.
            if (!StringUtils.isEmpty(data.filePath) && StringUtils.isEmpty(data.contentId))
            {
                imported.put(data.filePath, Boolean.TRUE);
            }
        }
        return imported;
    }

    // ---------------------------------------------------------------- book rows

    public void updateBook(DownloadData data)
    {
        BookDatabase.getInstance().update(data);
    }

    /** Writes a cell back: a download row, or an online shelf record's folder. */
    public void updateItem(BookshelfItem item)
    {
        // Only online records (status 2) live in BookshelfDao; every other status is a
        // BookDatabase row.
        if (item.status != 2)
        {
            BookDatabase.getInstance().update(item.data);
            return;
        }
        // Every record with this id takes the new folder.
        for (ContentInfo info : BookshelfDao.getInstance().getBookList(false))
        {
            if (info.contentId != null && info.contentId.equals(item.data.contentId))
            {
                info.folderId = item.data.folderId;
                BookshelfDao.getInstance().addBook(info);
            }
        }
    }

    /** The download rows of the same book (same content id), of every state: its one caller deletes them all. */
    public List<DownloadData> queryDownloads(DownloadData data, int state)
    {
        List<DownloadData> result = new ArrayList<DownloadData>();
        if (data == null || data.contentId == null)
        {
            return result;
        }
        List<DownloadData> list = BookDatabase.getInstance().query("content_id = ?", new String[] { data.contentId }, "_id");
        for (DownloadData d : list)
        {
            if (d != null)
            {
                result.add(d);
            }
        }
        return result;
    }

    /** A local reading record (status 1): its bookmarks go. */
    public void deleteContent(String contentId)
    {
        if (contentId != null)
        {
            BookmarkDao.getInstance().deleteByContentId(contentId);
        }
    }

    /** An online shelf record (status 2) leaves the shelf. */
    public void deleteShelfRecord(String contentId)
    {
        if (contentId != null)
        {
            BookshelfDao.getInstance().delete(contentId);
        }
    }

    public void deleteBook(String contentId)
    {
        if (contentId != null)
        {
            // This goes by content id, so every row of the book is targeted.
            BookDatabase.getInstance().deleteByContentId(contentId);
        }
    }

    /** A download (status 4): its row goes, and with deleteFiles its file too. */
    public void deleteDownload(DownloadData data, boolean deleteFiles)
    {
        deleteDownloadRecord(data);
        if (deleteFiles)
        {
            deleteFile(data.filePath);
        }
    }

    public void deleteDownloadRecord(DownloadData data)
    {
        // The most precise key available is used: row id, else content id, else path. With none of
        // them set, nothing is deleted.
        if (data.id > 0)
        {
            BookDatabase.getInstance().delete("_id = ?", new String[] { String.valueOf(data.id) });
        }
        else if (data.contentId != null)
        {
            BookDatabase.getInstance().deleteByContentId(data.contentId);
        }
        else if (data.filePath != null)
        {
            BookDatabase.getInstance().delete("path = ?", new String[] { data.filePath });
        }
    }

    private static void deleteFile(String path)
    {
        // An empty path, or a path with no file behind it, is left alone.
        if (!StringUtils.isEmpty(path) && FileUtil.exists(path))
        {
            new File(path).delete();
        }
    }

    // ---------------------------------------------------------------- folders

    public List getFolders()
    {
        List folders = new ArrayList();
        Cursor c = helper.getReadableDatabase().query(FOLDER_TABLE, null, null, null, null, null,
                "update_time DESC");
        try
        {
            while (c.moveToNext())
            {
                FolderInfo info = new FolderInfo();
                // A missing column throws rather than reading a wrong one.
                info.id = c.getString(c.getColumnIndexOrThrow("folder_id"));
                info.name = c.getString(c.getColumnIndexOrThrow("name"));
                info.createTime = c.getLong(c.getColumnIndexOrThrow("create_time"));
                info.updateTime = c.getLong(c.getColumnIndexOrThrow("update_time"));
                folders.add(info);
            }
        }
        finally
        {
            // The cursor is closed even if reading throws.
            c.close();
        }
        return folders;
    }

    public void insertFolder(FolderInfo folder)
    {
        long now = System.currentTimeMillis();
        // 0 means unset, and only unset times become now.
        if (folder.createTime == 0)
        {
            folder.createTime = now;
        }
        if (folder.updateTime == 0)
        {
            folder.updateTime = now;
        }
        ContentValues values = new ContentValues();
        values.put("folder_id", folder.id);
        values.put("name", folder.name);
        values.put("create_time", folder.createTime);
        values.put("update_time", folder.updateTime);
        helper.getWritableDatabase().insert(FOLDER_TABLE, null, values);
    }

    /** Writes the folder's name and marks it changed now. */
    public void updateFolder(FolderInfo folder)
    {
        // The caller's object gets the new time too, so it matches the stored row.
        folder.updateTime = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("name", folder.name);
        values.put("update_time", folder.updateTime);
        helper.getWritableDatabase().update(FOLDER_TABLE, values, "folder_id = ?", new String[] { folder.id });
    }

    /** Marks the folder changed now, so it moves to the front of the shelf. */
    public void refreshFolder(FolderInfo folder)
    {
        updateFolder(folder);
    }

    /** Removes the folder; books still filed in it go back to the shelf. */
    public void deleteFolder(String folderId)
    {
        helper.getWritableDatabase().delete(FOLDER_TABLE, "folder_id = ?", new String[] { folderId });
        // Only BookDatabase rows are unfiled here. Online records that keep this id still show on
        // the main shelf, because getShelfItems treats unknown folder ids as none.
        List<DownloadData> list = BookDatabase.getInstance().query("folder_id = ?", new String[] { folderId }, "_id");
        for (DownloadData data : list)
        {
            if (data != null)
            {
                data.folderId = null;
                BookDatabase.getInstance().update(data);
            }
        }
    }

    /** A new id, unused by any folder (time based). */
    public String generateFolderId()
    {
        // This is the current milliseconds, raised by one until free: if 1000 is taken, 1001 is
        // tried next.
        long id = System.currentTimeMillis();
        while (hasFolder(String.valueOf(id)))
        {
            id++;
        }
        return String.valueOf(id);
    }

    private boolean hasFolder(String folderId)
    {
        return count("folder_id = ?", folderId) > 0;
    }

    public boolean isFolderNameExist(String name)
    {
        return count("name = ?", name) > 0;
    }

    /** A folder name from the cloud made unique: "name", else "name(2)", "name(3)", ... */
    public String resolveFolderName(String name)
    {
        if (name == null)
        {
            name = "";
        }
        String candidate = name;
        // Suffixes start at 2. With "Novels" and "Novels(2)" taken, the result is "Novels(3)".
        for (int i = 2; isFolderNameExist(candidate); i++)
        {
            candidate = name + "(" + i + ")";
        }
        return candidate;
    }

    private int count(String selection, String arg)
    {
        // Only _id is fetched, because the row count is all that is needed.
        Cursor c = helper.getReadableDatabase().query(FOLDER_TABLE, new String[] { "_id" }, selection,
                new String[] { arg }, null, null, null);
        try
        {
            return c.getCount();
        }
        finally
        {
            c.close();
        }
    }

    // ---------------------------------------------------------------- reading positions

    private List<DownloadData> rowsByPath(String path)
    {
        return BookDatabase.getInstance().query("path = ?", new String[] { path }, "_id");
    }

    private List<DownloadData> rowsByContentId(String contentId)
    {
        return BookDatabase.getInstance().query("content_id = ?", new String[] { contentId }, "_id");
    }

    /** Office reader: the page reached in a local document and its percentage. */
    public void updateReadProgress(String filePath, String chapterId, String chapterName, String pageNum,
            String percent)
    {
        // Every row with this path gets the same position.
        for (DownloadData data : rowsByPath(filePath))
        {
            data.chapterId = chapterId;
            data.chapterName = chapterName;
            data.chapterNum = pageNum;
            data.formattedProgress = percent;
            // Path-based updates always store readFlag 0; content-id updates store the caller's
            // flag.
            data.readFlag = 0;
            BookDatabase.getInstance().update(data);
        }
    }

    /** Book reader: the chapter and position reached in a stored book. */
    public void updateReadProgress(int readFlag, String contentId, String chapterId, String chapterName,
            int position, String content)
    {
        for (DownloadData data : rowsByContentId(contentId))
        {
            data.chapterId = chapterId;
            data.chapterName = chapterName;
            data.position = position;
            data.textProgress = content;
            data.readFlag = readFlag;
            BookDatabase.getInstance().update(data);
        }
    }

    /** Local file reader (txt, umd, epub): the chapter, offset and page summary reached. */
    public void updateLocalBookmark(String filePath, String chapterHref, String chapterName, String offset,
            String summary)
    {
        for (DownloadData data : rowsByPath(filePath))
        {
            data.chapterHref = chapterHref;
            data.chapterName = chapterName;
            // The offset arrives as text and is stored as a number.
            data.offset = StringUtils.toInt(offset);
            data.textProgress = summary;
            data.readFlag = 0;
            BookDatabase.getInstance().update(data);
        }
    }

    /** A preset book: the chapter, summary and offset reached. */
    public void updatePresetBookmark(int readFlag, String contentId, int chapterOrder, String summary,
            int offset, String chapterId)
    {
        for (DownloadData data : rowsByContentId(contentId))
        {
            data.chapterNum = String.valueOf(chapterOrder);
            data.textProgress = summary;
            data.position = offset;
            // An empty chapter id keeps the stored one instead of clearing it.
            if (!StringUtils.isEmpty(chapterId))
            {
                data.chapterId = chapterId;
            }
            data.readFlag = readFlag;
            BookDatabase.getInstance().update(data);
        }
    }

    /** The portal books with a reading position, for the bookmark sync after a login. */
    public List<DownloadData> getBookmarkList()
    {
        List<DownloadData> list = new ArrayList<DownloadData>();
        for (DownloadData data : queryBooks())
        {
            // Rows lacking either a content id or a chapter id are left out.
            if (!StringUtils.isEmpty(data.contentId) && !StringUtils.isEmpty(data.chapterId))
            {
                list.add(data);
            }
        }
        return list;
    }

    /** Another user logged in: the previous user's portal books without a stored file go. */
    public void clearUserData()
    {
        for (DownloadData data : queryBooks())
        {
            // Local files, books with a stored file and preset books stay; only content-id rows
            // without a file are deleted.
            if (!StringUtils.isEmpty(data.contentId) && StringUtils.isEmpty(data.filePath)
                    && StringUtils.isEmpty(data.filePath) && !isPresetBook(data))
            {
                deleteDownloadRecord(data);
            }
        }
    }
}
