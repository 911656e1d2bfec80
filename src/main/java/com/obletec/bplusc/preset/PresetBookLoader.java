/*
 * Copies bundled preset books and cover images from the app's assets into local storage and
 * records them in the book database. syncPresetBooks compares a GUID saved in SharedPreferences
 * with the first line of an asset GUID file and does all its work only when they differ. The copy
 * steps return maps from bare asset file name to local path. The parser uses those maps to resolve
 * each JSON line's Path and CoverPath into DownloadData entries keyed by content id. Entries
 * already in the database are skipped; the rest are inserted as single books or as books with
 * fascicles. ProgressListener is implemented only so the loader can be handed to BookDownloader.
 */
package com.obletec.bplusc.preset;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;

import com.obletec.bplusc.download.BookDownloader;
import com.obletec.bplusc.download.callback.ProgressListener;
import com.obletec.bplusc.content.model.BookMeta;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.DownloadFascicle;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.BookDescContract;
import com.obletec.bplusc.util.BookColumns;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * copy PresetBooks into books and images dir
 * 
 */
public class PresetBookLoader implements ProgressListener {

    /**
     * Log tag for every message from this loader.
     */
    private String presetTag = "PresetBooks";
    private Context context;

    private AssetManager assets;

    /**
     * Asset-relative locations. Despite its name, each line of the sql file is parsed as one JSON
     * object.
     */
    private final String booksDir = "PresetBooks/books";
    private final String imagesDir = "PresetBooks/images";
    private final String sqlPath = "PresetBooks/db/sql.txt";

    private String localBooksDir;
    private String localImagesDir;

    /**
     * SharedPreferences file and key that store the GUID of the last imported asset set, plus the
     * asset the current GUID is read from.
     */
    private final String guidPrefName = "guid";
    private final String guidKey = "preset_book_assets_guid";
    private final String guidFilePath = "PresetBooks/db/guid.txt";

    /**
     * Local paths are built as directory plus file name with no separator added, so the
     * StorageUtil paths must already end with one. Creates all target directories up front so
     * later file creation can succeed.
     */
    public PresetBookLoader(Context ctx) {
        this.context = ctx;

        localBooksDir = StorageUtil.getBookPath();
        localImagesDir = StorageUtil.getImagePath();

        File dir = new File(localBooksDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        dir = new File(localImagesDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // covers extracted from preset books are stored here
        dir = new File("/data/data/com.norvovik.client/bak_image");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The AssetManager is cached once and used for every listing and open.
        assets = context.getAssets();
    }

    /**
     * sync preset books into db and storage
     */
    public void syncPresetBooks() {
        // readSavedGuid falls back to "-1", so the first run compares "-1" with the asset GUID and
        // imports. A missing or empty GUID asset leaves newGuid null, so nothing is imported.
        try {
            String currentGuid = readSavedGuid();
            String newGuid = readGuidFile();
            if (currentGuid != null
                    && newGuid != null
                    && currentGuid.equals(newGuid)) {
                String msg = "GUID is same";
                Logger.info(presetTag, msg);
            } else if (newGuid != null) {
                saveGuid(newGuid);
                // copyBooks runs before copyImages because Java evaluates arguments left to right.
                // Both must finish before parsing, since the parser resolves paths through their
                // maps.
                HashMap entries = parseSqlEntries(copyBooks(), copyImages());
                saveEntries(entries);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns only the first line of the asset. Returns null when the asset cannot be opened or is
     * empty, because every exception is caught here.
     */
    private String readGuidFile() {
        InputStream isGuid = null;
        String guid = null;

        try {
            isGuid = assets.open(guidFilePath);

            if (isGuid != null) {
                BufferedReader sqlReader = new BufferedReader(
                        new InputStreamReader(isGuid, "utf-8"));

                guid = sqlReader.readLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (isGuid != null) {
                try {
                    isGuid.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return guid;
    }

    /**
     * Copies only names ending in .meb, .dmh, .vmag or .mp3, and the match is case-sensitive. For
     * example, "a.meb" goes to localBooksDir + "a.meb" and is keyed as "a.meb".
     */
    private HashMap copyBooks() throws IOException {
        HashMap bookMap = new HashMap();

        for (String fileName : assets.list(booksDir)) {
            if (!fileName.matches("^.+(\\.meb$|\\.dmh$|\\.vmag$|\\.mp3$)")) {
                continue;
            }

            String localPath = localBooksDir + fileName;
            copyAsset(localPath, booksDir + "/" + fileName);
            bookMap.put(fileName, localPath);

            Logger.info(presetTag, "book: " + localPath);
        }
        return bookMap;
    }

    /**
     * Same scheme for covers: only .png and .jpg pass the filter, so "X.PNG" is skipped.
     */
    private HashMap copyImages() throws IOException {
        HashMap picMap = new HashMap();

        for (String fileName : assets.list(imagesDir)) {
            if (!fileName.matches("^.+(\\.png$|\\.jpg$)")) {
                continue;
            }

            String localPath = localImagesDir + fileName;
            copyAsset(localPath, imagesDir + "/" + fileName);
            picMap.put(fileName, localPath);

            Logger.info(presetTag, "image: " + localPath);
        }
        return picMap;
    }

    /**
     * Any existing local file is deleted and rewritten in 1 KB chunks. Failure to open the asset
     * propagates as IOException and aborts the whole sync. Errors while writing are only printed.
     */
    private void copyAsset(String localPath, String assetPath)
            throws IOException {
        InputStream is = assets.open(assetPath);

        try {
            File bookFile = new File(localPath);
            if (bookFile.exists()) {
                bookFile.delete();
            }
            bookFile.createNewFile();

            FileOutputStream os = new FileOutputStream(bookFile, false);

            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            is.close();
            os.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first line seen for a ContentId builds the entry. Later lines with the same id only add
     * fascicles or replace filePath. Any exception, such as bad JSON or a missing key, stops
     * parsing and returns the entries collected so far.
     */
    private HashMap parseSqlEntries(HashMap bookMap, HashMap picMap) {
        InputStream isSql = null;
        HashMap sqlEntries = new HashMap();

        try {
            isSql = assets.open(sqlPath);

            BufferedReader sqlReader = new BufferedReader(
                    new InputStreamReader(isSql, "utf-8"));

            String line;
            while ((line = sqlReader.readLine()) != null) {
                JSONObject jso = new JSONObject(line);

                DownloadData bookData = (DownloadData) sqlEntries
                        .get(jso.getString("ContentId"));
                if (bookData == null) { // new book data
                    bookData = new DownloadData();

                    bookData.contentName = jso.getString("ContentName");
                    bookData.contentId = jso.getString("ContentId");
                    bookData.chapterId = jso.getString("ChapterId");
                    bookData.chapterName = jso.getString("ChapterName");
                    bookData.description = jso.getString("Desc");
                    bookData.contentType = jso.getString("ContentType");

                    
                    {
                        // Builds the display name only when contentName is non-empty. For example,
                        // X, chapter Y and author Z give "X Y  ( Z )". Otherwise displayName stays
                        // unset for fillBookInfo.
                        String name = bookData.contentName;
                        if (!StringUtils.isEmpty(name)) {
                            if (!StringUtils.isEmpty(bookData.chapterName)) {
                                name += " " + bookData.chapterName;
                            }
                            String author = jso.getString("Author");
                            if (!StringUtils.isEmpty(author)) {
                                name += "  ( " + author + " )";
                            }
                            bookData.displayName = name;
                        }
                    }
                    
                    // Covers are looked up by bare file name. The path is null when CoverPath
                    // names no copied image.
                    bookData.localCoverPath = (String) picMap.get(jso
                            .getString("CoverPath"));
                    bookData.coverPathCache = bookData.localCoverPath;

                    bookData.filePath = (String) bookMap.get(jso
                            .getString("Path"));

                    bookData.initial = jso.getString("Initial");
                    // Every preset entry is stamped with the current time and the same sourceType,
                    // origin and extraInfo markers.
                    bookData.updateTime = (new Date()).getTime();
                    bookData.sourceType = 3;
                    bookData.origin = "preset";
                    bookData.extraInfo = "isPreSetBook=1";

                    // contentType "2" forces the dmh format, whatever the file extension.
                    if (bookData.contentType.equals("2")) {
                        bookData.format = "dmh";
                    }

                    // A non-blank FascicleId turns the entry into a fascicle book. filePath is
                    // cleared and the resolved path moves onto the new DownloadFascicle.
                    String fascicleId = jso.getString("FascicleId");
                    if (fascicleId != null && fascicleId.trim().length() != 0) {
                        bookData.filePath = null;
                        DownloadFascicle df = new DownloadFascicle();
                        df.fascicleId = fascicleId;
                        df.contentId = bookData.contentId;
                        df.localPath = (String) bookMap.get(jso.getString("Path"));
                        df.origin = "preset";
                        df.sourceType = 3;
                        bookData.fascicles.add(df);
                    }

                    sqlEntries.put(bookData.contentId, bookData);

                } else {
                    // book data already in list
                    String fascicleId = jso.getString("FascicleId");
                    // Later fascicle lines append more fascicles. A later non-fascicle line
                    // overwrites filePath, so the last such line wins.
                    if (fascicleId != null && fascicleId.trim().length() != 0) {
                        bookData.filePath = null;
                        DownloadFascicle df = new DownloadFascicle();
                        df.fascicleId = fascicleId;
                        df.contentId = bookData.contentId;
                        df.localPath = (String) bookMap.get(jso.getString("Path"));
                        df.origin = "preset";
                        df.sourceType = 3;
                        bookData.fascicles.add(df);
                    } else {
                        bookData.filePath = (String) bookMap.get(jso
                                .getString("Path"));
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                isSql.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sqlEntries;
    }

    /**
     * Entries whose content is already present are skipped. Single books get totalSize from the
     * file length, or 0 with no path. Fascicle books go through insertBookWithFascicles. Returned
     * row ids are narrowed to int.
     */
    private void saveEntries(HashMap sqlEntries) {
        if (sqlEntries == null || sqlEntries.size() == 0) {
            return;
        }

        BookDatabase db = BookDatabase.getInstance();

        // The loop variable holds values, not keys; each value is a DownloadData.
        for (Object key : sqlEntries.values()) {
            DownloadData bookData = (DownloadData) key;

            if (existsInDb(bookData.contentId, bookData.chapterId, bookData.contentType)) {
                // book exists
                continue;
            }

            if (bookData.fascicles.size() == 0) {
                // preset single book
                bookData.totalSize = String.valueOf(bookData.filePath == null ? 0 : new File(bookData.filePath).length());
                bookData.id = (int) db.insert(bookData);
            } else {
                // preset fascicle book
                // get book title and author
                if (bookData.contentType.equals("1")) {
                    // Only contentType "1" fascicle books have missing title data filled from the
                    // first fascicle's file.
                    fillBookInfo(bookData);
                }
                bookData.id = (int) db.insertBookWithFascicles(bookData);
            }
        }
    }

    /**
     * Acts only when contentName is empty. The first fascicle's file supplies name, author,
     * summary and size, so displayName becomes "name(author)". The cover is saved under bak_image
     * as pre_cover_ plus the content id. The caller's branch guarantees at least one fascicle
     * exists.
     */
    private void fillBookInfo(DownloadData bookData) {
        // get book title & author
        if (StringUtils.isEmpty(bookData.contentName)) {
            BookDownloader dl = new BookDownloader(
                    bookData.fascicles.get(0).localPath,
                    this, context);

            BookMeta meta = dl.getBookMeta();
            bookData.displayName = meta.name + "(" + meta.author + ")";
            bookData.contentName = meta.name;
            bookData.metaInfo = meta.summary;
            bookData.totalSize = String.valueOf(dl.getSize());
            bookData.downloadedSize = (int)dl.getSize();

            bookData.localCoverPath = "/data/data/com.norvovik.client/bak_image/pre_cover_"
                    + bookData.contentId;
            dl.saveCover(bookData.localCoverPath);
        }
    }

    /**
     * Types mapped to 1 or 3 match on content_id alone, and types 2 or 5 also match chapter_id.
     * Any other type returns false, so those entries are always inserted. Ids are concatenated
     * into the clause unquoted.
     */
    private boolean existsInDb(String contentId, String chapterId, String contentType) {
        String whereClause = "";
        switch (StringUtils.getContentType(contentType)) {
        case 1:
        case 3:
            whereClause = "content_id=" + contentId;
            break;
        case 2:
        case 5:
            whereClause = "content_id=" + contentId + " and chapter_id=" + chapterId;
            break;
        default:
            return false;
        }

        Cursor cs = context.getContentResolver().query(
                BookDescContract.CONTENT_URI, BookColumns.PROJECTION,
                whereClause, null, null);
        // The cursor is closed on both the found and not-found paths.
        if (cs != null && cs.getCount() != 0) {
            cs.close();
            return true;
        }
        if (cs != null) {
            cs.close();
        }
        return false;
    }

    private void saveGuid(String newGuid) {
        // Mode 0 is private access. commit writes synchronously before returning.
        SharedPreferences sp = context.getSharedPreferences(guidPrefName, 0);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(guidKey, newGuid);
        ed.commit();
    }

    private String readSavedGuid() {
        SharedPreferences sp = context.getSharedPreferences(guidPrefName, 0);
        // "-1" marks "never imported" for the comparison in syncPresetBooks.
        return sp.getString(guidKey, "-1");
    }

    /**
     * Progress and result callbacks from BookDownloader are ignored; fillBookInfo only uses its
     * synchronous getters.
     */
    @Override
    public void onProgress(int totlasize, int downloadsize, String url) {

    }

    @Override
    public void onResult(Object result, int reason) {

    }
}
