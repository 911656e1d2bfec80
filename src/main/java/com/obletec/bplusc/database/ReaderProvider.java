/*
 * Exposes the reader's SQLite tables to content resolvers. A static UriMatcher turns each URI
 * under the contract's authority into an integer code, and getType, insert, query, delete and
 * update switch on that code to pick a table name. For item URIs they also add a filter on the
 * numeric id read from the second path segment. A DatabaseHelper created in onCreate supplies the
 * databases; the platform calls onCreate before any other method, so the helper exists by then.
 * Queries go through SQLiteQueryBuilder with per-table projection maps that limit which columns a
 * caller may request. Insert, update and delete notify observers so that cursors returned by query
 * can refresh.
 */
package com.obletec.bplusc.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.obletec.bplusc.util.Logger;

import java.util.HashMap;

public class ReaderProvider extends ContentProvider {

    /**
     * Created once in onCreate and shared by all calls; each operation asks it for a readable or
     * writable database at call time instead of holding one in a field.
     */
    private DatabaseHelper dbHelper;

    /**
     * Starting from NO_MATCH makes any unregistered URI match as -1, which reaches the default
     * branch of every switch below and throws.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    /** 文档相关的常量静态变量值*/
    private static final int DOCUMENT = 401;
    /**
     * The codes follow one scheme: the hundreds digit selects the table and the last digit is 1
     * for the whole table or 2 for a single row, so 401 is all documents and 402 one document.
     */
    private static final int DOCUMENT_ID = 402;
    /** 频道相关的常量静态变量值*/
    private static final int CHANNEL = 101;
    /**
     * 101 and 102 are the channel codes, the ones whose item form is accepted by every operation
     * below, delete included.
     */
    private static final int CHANNEL_ID = 102;
    /** 书签相关的常量静态变量值*/
    private static final int BOOKMARK = 301;
    private static final int BOOKMARK_ID = 302;
    /** 目录相关的常量静态变量值*/
    private static final int CATALOG = 201;
    private static final int CATALOG_ID = 202;
    /** 下载相关的常量静态变量值*/
    private static final int DOWNLOAD = 501;
    private static final int DOWNLOAD_ID = 502;
    /** 用户点击数相关的常量静态变量值*/
    private static final int USERCLICKCOUNT = 601;
    private static final int USERCLICKCOUNT_ID = 602;
    /** 信纸点击数相关的常量静态变量值*/
    private static final int SCRAWLCOUNT = 701;
    private static final int SCRAWLCOUNT_ID = 702;
    /**
     * 801 addresses the channel tag table and 802 one of its rows. No operation below has a branch
     * for 802, so such URIs match here but then throw.
     */
    private static final int CHANNELTAG = 801;
    private static final int CHANNELTAG_ID = 802;
    
    static {
        // The # wildcard matches only a numeric segment, so channel/12 maps to CHANNEL_ID while
        // channel/abc returns NO_MATCH. For a matched item URI, getPathSegments().get(1) later
        // yields the digits, here "12".
        uriMatcher.addURI(ReaderContract.AUTHORITY, "channel", CHANNEL);
        uriMatcher.addURI(ReaderContract.AUTHORITY, "channel/#", CHANNEL_ID);
        uriMatcher.addURI(ReaderContract.AUTHORITY, "catalog", CATALOG);
        uriMatcher.addURI(ReaderContract.AUTHORITY, "catalog/#", CATALOG_ID);
        uriMatcher.addURI(ReaderContract.AUTHORITY, "bookmark", BOOKMARK);
        uriMatcher.addURI(ReaderContract.AUTHORITY, "bookmark/#", BOOKMARK_ID);
        uriMatcher.addURI(ReaderContract.AUTHORITY, "document", DOCUMENT);
        uriMatcher.addURI(ReaderContract.AUTHORITY, "document/#", DOCUMENT_ID);
        uriMatcher.addURI(ReaderContract.AUTHORITY, "download", DOWNLOAD);
        uriMatcher.addURI(ReaderContract.AUTHORITY, "download/#", DOWNLOAD_ID);
        uriMatcher.addURI(ReaderContract.AUTHORITY, "userclickcount", USERCLICKCOUNT);
        uriMatcher.addURI(ReaderContract.AUTHORITY, "userclickcount/#",
                USERCLICKCOUNT_ID);
        uriMatcher.addURI(ReaderContract.AUTHORITY, "scrawlcount", SCRAWLCOUNT);
        uriMatcher.addURI(ReaderContract.AUTHORITY, "scrawlcount/#", SCRAWLCOUNT_ID);
        uriMatcher.addURI(ReaderContract.AUTHORITY, "channeltag", CHANNELTAG);
        uriMatcher.addURI(ReaderContract.AUTHORITY, "channeltag/#", CHANNELTAG_ID);
    }

    /**
     * 各个数据表字段静态常量定义
     * */
    private static HashMap<String, String> channelProjectionMap;
    private static HashMap<String, String> documentProjectionMap;
    private static HashMap<String, String> catalogProjectionMap;
    private static HashMap<String, String> bookmarkProjectionMap;
    private static HashMap<String, String> downloadProjectionMap;
    private static HashMap<String, String> userClickCountProjectionMap;
    private static HashMap<String, String> scrawlCountProjectionMap;
    private static HashMap<String, String> channelTagProjectionMap;
    
    static {
        // Each map sends a column name to itself. SQLiteQueryBuilder uses the map to check a
        // requested projection, so asking for a column that is not a key makes the query throw
        // IllegalArgumentException. A null projection selects the map's values in HashMap
        // iteration order, which is not the order of the put calls.
        channelProjectionMap = new HashMap<String, String>();
        channelProjectionMap.put(ReaderContract.ChannelColumns.ID,
                ReaderContract.ChannelColumns.ID);
        channelProjectionMap.put(ReaderContract.ChannelColumns.NAME,
                ReaderContract.ChannelColumns.NAME);
        channelProjectionMap.put(ReaderContract.ChannelColumns.IMAGE,
                ReaderContract.ChannelColumns.IMAGE);

        // Documents expose three columns; a query for any other document column is rejected by the
        // builder.
        documentProjectionMap = new HashMap<String, String>();
        documentProjectionMap.put(ReaderContract.DocumentColumns._ID,
                ReaderContract.DocumentColumns._ID);
        documentProjectionMap.put(ReaderContract.DocumentColumns.REQUEST,
                ReaderContract.DocumentColumns.REQUEST);
        documentProjectionMap.put(ReaderContract.DocumentColumns.DOC,
                ReaderContract.DocumentColumns.DOC);

        catalogProjectionMap = new HashMap<String, String>();
        catalogProjectionMap.put(ReaderContract.CatalogColumns.ID,
                ReaderContract.CatalogColumns.ID);
        catalogProjectionMap.put(ReaderContract.CatalogColumns.ORDERID,
                ReaderContract.CatalogColumns.ORDERID);
        catalogProjectionMap.put(ReaderContract.CatalogColumns.NAME,
                ReaderContract.CatalogColumns.NAME);
        catalogProjectionMap.put(ReaderContract.CatalogColumns.RECOMMEND,
                ReaderContract.CatalogColumns.RECOMMEND);
        catalogProjectionMap.put(ReaderContract.CatalogColumns.HASCHILD,
                ReaderContract.CatalogColumns.HASCHILD);
        catalogProjectionMap.put(ReaderContract.CatalogColumns.IMAGE,
                ReaderContract.CatalogColumns.IMAGE);
        catalogProjectionMap.put(ReaderContract.CatalogColumns.TYPE,
                ReaderContract.CatalogColumns.TYPE);
        catalogProjectionMap.put(ReaderContract.CatalogColumns.PARENT,
                ReaderContract.CatalogColumns.PARENT);

        // Bookmark queries can request only these contract columns; bookmark_id, used to filter
        // item URIs, is not a key here.
        bookmarkProjectionMap = new HashMap<String, String>();
        bookmarkProjectionMap.put(ReaderContract.BookmarkColumns.CONTENT_ID,
                ReaderContract.BookmarkColumns.CONTENT_ID);
        bookmarkProjectionMap.put(ReaderContract.BookmarkColumns.CONTENT_TYPE,
                ReaderContract.BookmarkColumns.CONTENT_TYPE);
        bookmarkProjectionMap.put(ReaderContract.BookmarkColumns.CONTENT_NAME,
                ReaderContract.BookmarkColumns.CONTENT_NAME);
        bookmarkProjectionMap.put(ReaderContract.BookmarkColumns.CHAPTER_ID,
                ReaderContract.BookmarkColumns.CHAPTER_ID);
        bookmarkProjectionMap.put(ReaderContract.BookmarkColumns.CHAPTER_NAME,
                ReaderContract.BookmarkColumns.CHAPTER_NAME);
        bookmarkProjectionMap.put(ReaderContract.BookmarkColumns.BIG_LOGO,
                ReaderContract.BookmarkColumns.BIG_LOGO);
        bookmarkProjectionMap.put(ReaderContract.BookmarkColumns.SMALL_LOGO,
                ReaderContract.BookmarkColumns.SMALL_LOGO);
        bookmarkProjectionMap.put(ReaderContract.BookmarkColumns.POSITION,
                ReaderContract.BookmarkColumns.POSITION);

        // Keys come straight from DownloadTaskColumns; a column left out of this map cannot be
        // requested through query even if the table has it.
        downloadProjectionMap = new HashMap<String, String>();
        downloadProjectionMap.put(ReaderContract.DownloadTaskColumns._ID,
                ReaderContract.DownloadTaskColumns._ID);
        downloadProjectionMap.put(ReaderContract.DownloadTaskColumns.NAME,
                ReaderContract.DownloadTaskColumns.NAME);
        downloadProjectionMap.put(ReaderContract.DownloadTaskColumns.TYPE,
                ReaderContract.DownloadTaskColumns.TYPE);
        downloadProjectionMap.put(ReaderContract.DownloadTaskColumns.SIZE,
                ReaderContract.DownloadTaskColumns.SIZE);
        downloadProjectionMap.put(ReaderContract.DownloadTaskColumns.URI,
                ReaderContract.DownloadTaskColumns.URI);
        downloadProjectionMap.put(ReaderContract.DownloadTaskColumns.CONTENT_ID,
                ReaderContract.DownloadTaskColumns.CONTENT_ID);
        downloadProjectionMap.put(ReaderContract.DownloadTaskColumns.CONTENT_NAME,
                ReaderContract.DownloadTaskColumns.CONTENT_NAME);
        downloadProjectionMap.put(ReaderContract.DownloadTaskColumns.DOWNLOAD_TIME,
                ReaderContract.DownloadTaskColumns.DOWNLOAD_TIME);
        downloadProjectionMap.put(ReaderContract.DownloadTaskColumns.PATH,
                ReaderContract.DownloadTaskColumns.PATH);
        downloadProjectionMap.put(ReaderContract.DownloadTaskColumns.SEND_URL,
                ReaderContract.DownloadTaskColumns.SEND_URL);
        downloadProjectionMap.put(ReaderContract.DownloadTaskColumns.DOWNLOADSIZE,
                ReaderContract.DownloadTaskColumns.DOWNLOADSIZE);
        downloadProjectionMap.put(ReaderContract.DownloadTaskColumns.IMAGEPATH,
                ReaderContract.DownloadTaskColumns.IMAGEPATH);
        downloadProjectionMap.put(ReaderContract.DownloadTaskColumns.CHARGEMODE,
                ReaderContract.DownloadTaskColumns.CHARGEMODE);
        downloadProjectionMap.put(ReaderContract.DownloadTaskColumns.CONTENTTYPE,
                ReaderContract.DownloadTaskColumns.CONTENTTYPE);
        downloadProjectionMap.put(ReaderContract.DownloadTaskColumns.CHAPTERID,
                ReaderContract.DownloadTaskColumns.CHAPTERID);
        downloadProjectionMap.put(ReaderContract.DownloadTaskColumns.SPEED,
                ReaderContract.DownloadTaskColumns.SPEED);
        downloadProjectionMap.put(ReaderContract.DownloadTaskColumns.IMAGEURI,
                ReaderContract.DownloadTaskColumns.IMAGEURI);
        downloadProjectionMap.put(ReaderContract.DownloadTaskColumns.CHAPTERNAME,
                ReaderContract.DownloadTaskColumns.CHAPTERNAME);
        downloadProjectionMap.put(ReaderContract.DownloadTaskColumns.PAGE,
                ReaderContract.DownloadTaskColumns.PAGE);
        downloadProjectionMap.put(ReaderContract.DownloadTaskColumns.DESC,
                ReaderContract.DownloadTaskColumns.DESC);
        downloadProjectionMap.put(ReaderContract.DownloadTaskColumns.INITIAL,
                ReaderContract.DownloadTaskColumns.INITIAL);
        downloadProjectionMap.put(ReaderContract.DownloadTaskColumns.UPDATEORDERID,
                ReaderContract.DownloadTaskColumns.UPDATEORDERID);
        downloadProjectionMap.put(ReaderContract.DownloadTaskColumns.MIMETYPE,
                ReaderContract.DownloadTaskColumns.MIMETYPE);
        downloadProjectionMap.put(ReaderContract.DownloadTaskColumns.READPROGRESS,
                ReaderContract.DownloadTaskColumns.READPROGRESS);
        downloadProjectionMap.put(ReaderContract.DownloadTaskColumns.ISORDER,
                ReaderContract.DownloadTaskColumns.ISORDER);

        userClickCountProjectionMap = new HashMap<String, String>();
        userClickCountProjectionMap.put(ReaderContract.UserClickCountColumns.ID,
                ReaderContract.UserClickCountColumns.ID);
        userClickCountProjectionMap.put(ReaderContract.UserClickCountColumns.USER_ID,
                ReaderContract.UserClickCountColumns.USER_ID);
        userClickCountProjectionMap.put(ReaderContract.UserClickCountColumns.COUNT,
                ReaderContract.UserClickCountColumns.COUNT);
        
        // The scrawl count map pairs each per-section clicked flag with its per-section version
        // column, all taken from ScrawlCountColumns.
        scrawlCountProjectionMap = new HashMap<String, String>();
        scrawlCountProjectionMap.put(ReaderContract.ScrawlCountColumns.ID,
                ReaderContract.ScrawlCountColumns.ID);
        scrawlCountProjectionMap.put(ReaderContract.ScrawlCountColumns.USER_ID,
                ReaderContract.ScrawlCountColumns.USER_ID);
        scrawlCountProjectionMap.put(ReaderContract.ScrawlCountColumns.USER_CLICKED_FLAG,
                ReaderContract.ScrawlCountColumns.USER_CLICKED_FLAG);
        scrawlCountProjectionMap.put(ReaderContract.ScrawlCountColumns.USER_COMIC_CLICKED_FLAG,
                ReaderContract.ScrawlCountColumns.USER_COMIC_CLICKED_FLAG);
        scrawlCountProjectionMap.put(ReaderContract.ScrawlCountColumns.USER_MAGZINE_CLICKED_FLAG,
                ReaderContract.ScrawlCountColumns.USER_MAGZINE_CLICKED_FLAG);
        scrawlCountProjectionMap.put(ReaderContract.ScrawlCountColumns.USER_BOOKSHELF_CLICKED_FLAG,
                ReaderContract.ScrawlCountColumns.USER_BOOKSHELF_CLICKED_FLAG);
        scrawlCountProjectionMap.put(ReaderContract.ScrawlCountColumns.USER_BOOK_CLICKED_FLAG,
                ReaderContract.ScrawlCountColumns.USER_BOOK_CLICKED_FLAG);
        scrawlCountProjectionMap.put(ReaderContract.ScrawlCountColumns.USER_MNPAPER_CLICKED_FLAG,
                ReaderContract.ScrawlCountColumns.USER_MNPAPER_CLICKED_FLAG);
        scrawlCountProjectionMap.put(ReaderContract.ScrawlCountColumns.USER_MNPAPER_MENU_CLICKED_FLAG,
                ReaderContract.ScrawlCountColumns.USER_MNPAPER_MENU_CLICKED_FLAG);
        scrawlCountProjectionMap.put(ReaderContract.ScrawlCountColumns.CLIENT_VERSION,
                ReaderContract.ScrawlCountColumns.CLIENT_VERSION);
        scrawlCountProjectionMap.put(ReaderContract.ScrawlCountColumns.MAGZINE_CLIENT_VERSION,
                ReaderContract.ScrawlCountColumns.MAGZINE_CLIENT_VERSION);
        scrawlCountProjectionMap.put(ReaderContract.ScrawlCountColumns.COMIC_CLIENT_VERSION,
                ReaderContract.ScrawlCountColumns.COMIC_CLIENT_VERSION);
        scrawlCountProjectionMap.put(ReaderContract.ScrawlCountColumns.BOOKSHELF_CLIENT_VERSION,
                ReaderContract.ScrawlCountColumns.BOOKSHELF_CLIENT_VERSION);
        scrawlCountProjectionMap.put(ReaderContract.ScrawlCountColumns.BOOK_CLIENT_VERSION,
                ReaderContract.ScrawlCountColumns.BOOK_CLIENT_VERSION);
        scrawlCountProjectionMap.put(ReaderContract.ScrawlCountColumns.MNPAPER_CLIENT_VERSION,
                ReaderContract.ScrawlCountColumns.MNPAPER_CLIENT_VERSION);
        scrawlCountProjectionMap.put(ReaderContract.ScrawlCountColumns.MNPAPER_MENU_CLIENT_VERSION,
                ReaderContract.ScrawlCountColumns.MNPAPER_MENU_CLIENT_VERSION);

        // Channel tag queries can request only id and timestamp.
        channelTagProjectionMap = new HashMap<String, String>();
        channelTagProjectionMap.put(ReaderContract.ChannelTagColumns.ID,
                ReaderContract.ChannelTagColumns.ID);
        channelTagProjectionMap.put(ReaderContract.ChannelTagColumns.TIMESTAMP,
                ReaderContract.ChannelTagColumns.TIMESTAMP);
    }
    
    @Override
    public boolean onCreate() {
        // Only the helper is built; no database is requested here, and the first operation calling
        // getReadableDatabase or getWritableDatabase does that.
        dbHelper = new DatabaseHelper(getContext());
        // Returning true tells the platform the provider started.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // The dir type describes a whole-table URI and the item type a single row. A code with no
        // case here, channel tag URIs included, throws IllegalArgumentException.
        switch (uriMatcher.match(uri)) {
            case CHANNEL:
                return "vnd.android.cursor.dir/vnd.ophone.channel";
            case CHANNEL_ID:
                return "vnd.android.cursor.item/vnd.ophone.channel";
            case CATALOG:
                return "vnd.android.cursor.dir/vnd.ophone.catalog";
            case CATALOG_ID:
                return "vnd.android.cursor.item/vnd.ophone.catalog";
            case BOOKMARK:
                return "vnd.android.cursor.dir/vnd.ophone.catalog";
            case BOOKMARK_ID:
                return "vnd.android.cursor.item/vnd.ophone.catalog";
            case DOCUMENT:
                return "vnd.android.cursor.dir/vnd.ophone.document";
            case DOCUMENT_ID:
                return "vnd.android.cursor.item/vnd.ophone.document";
            case DOWNLOAD:
                return "vnd.android.cursor.dir/vnd.ophone.download";
            case DOWNLOAD_ID:
                return "vnd.android.cursor.item/vnd.ophone.download";
            case USERCLICKCOUNT:
                return "vnd.android.cursor.dir/vnd.ophone.userclickcount";
            case USERCLICKCOUNT_ID:
                return "vnd.android.cursor.item/vnd.ophone.userclickcount";
            case SCRAWLCOUNT:
                return "vnd.android.cursor.dir/vnd.ophone.scrawlcount";
            case SCRAWLCOUNT_ID:
                return "vnd.android.cursor.item/vnd.ophone.scrawlcount";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // The writable database is fetched before the URI is checked, so an unmatched URI still
        // opens it before the SQLException below.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId;

        // Only whole-table URIs are accepted; an item URI such as channel/3 falls to the default
        // branch and throws.
        switch (uriMatcher.match(uri)) {
            case CHANNEL:
                // The second argument names the column SQLite sets to NULL when initialValues is
                // empty, because a row with no columns cannot be inserted.
                rowId = db.insert("channel",
                        ReaderContract.ChannelColumns.NAME, initialValues);
                break;
            case DOCUMENT:
                rowId = db.insert("document",
                        ReaderContract.DocumentColumns.DOC, initialValues);
                break;
            case CATALOG:
                // With no null-column hint, empty initialValues make the insert fail, so rowId is
                // -1 and the method returns null.
                rowId = db.insert("catalog", null, initialValues);
                break;
            case BOOKMARK:
                // Bookmark URIs read and write the systembookmark table; for every other table the
                // path segment and the table name are the same.
                rowId = db.insert("systembookmark",
                        ReaderContract.BookmarkColumns.CONTENT_NAME, initialValues);
                break;
            case DOWNLOAD:
                rowId = db.insert("download",
                        ReaderContract.DownloadTaskColumns.NAME, initialValues);
                break;
            case USERCLICKCOUNT:
                rowId = db.insert("userclickcount",
                        ReaderContract.UserClickCountColumns.USER_ID, initialValues);
                break;
            case SCRAWLCOUNT:
                rowId = db.insert("scrawlcount",
                        ReaderContract.ScrawlCountColumns.USER_ID, initialValues);
                break;
            case CHANNELTAG:
                rowId = db.insert("channeltag",
                        ReaderContract.ChannelTagColumns.ID, initialValues);
                break;
            default:
                // android.database.SQLException is unchecked, so an unmatched URI reaches the
                // caller as a runtime exception, not a null return.
                throw new SQLException("Failed to insert row into " + uri);
        }

        // SQLiteDatabase.insert returns -1 on failure. Only a positive id produces a URI and a
        // notification; any other value returns null without notifying.
        if (rowId > 0) {
            // The new id is appended to the table URI that received the row, so rowId 7 gives
            // that URI plus "/7", and its observers are notified.
            Uri noteUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(noteUri, null);
            return noteUri;
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        // A new builder per call keeps one query's table, projection map and id filter from
        // carrying into the next.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {
            case CHANNEL:
                qb.setTables("channel");
                qb.setProjectionMap(channelProjectionMap);
                break;
            case CHANNEL_ID:
                qb.setTables("channel");
                qb.setProjectionMap(channelProjectionMap);
                // For channel/5 the path segments are [channel, 5], so this adds id=5. The builder
                // then ANDs that clause with any selection the caller passed.
                qb.appendWhere(ReaderContract.ChannelColumns.ID + "="
                        + uri.getPathSegments().get(1));
                break;
            case DOCUMENT:
                qb.setTables("document");
                qb.setProjectionMap(documentProjectionMap);
                break;
            case DOCUMENT_ID:
                qb.setTables("document");
                qb.setProjectionMap(documentProjectionMap);
                qb.appendWhere(ReaderContract.DocumentColumns._ID + "="
                        + uri.getPathSegments().get(1));
                break;
            case CATALOG:
                qb.setTables("catalog");
                qb.setProjectionMap(catalogProjectionMap);
                break;
            case CATALOG_ID:
                qb.setTables("catalog");
                qb.setProjectionMap(catalogProjectionMap);
                qb.appendWhere(ReaderContract.CatalogColumns.ID + "="
                        + uri.getPathSegments().get(1));
                break;
            case BOOKMARK:
                qb.setTables("systembookmark");
                qb.setProjectionMap(bookmarkProjectionMap);
                break;
            case BOOKMARK_ID:
                qb.setTables("systembookmark");
                qb.setProjectionMap(bookmarkProjectionMap);
                // Bookmark rows are filtered on the column named bookmark_id, written as a
                // literal, instead of a ReaderContract constant.
                qb.appendWhere("bookmark_id=" + uri.getPathSegments().get(1));
                break;
            case DOWNLOAD:
                qb.setTables("download");
                qb.setProjectionMap(downloadProjectionMap);
                break;
            case DOWNLOAD_ID:
                qb.setTables("download");
                qb.setProjectionMap(downloadProjectionMap);
                qb.appendWhere(ReaderContract.DownloadTaskColumns._ID + "="
                        + uri.getPathSegments().get(1));
                break;
            case USERCLICKCOUNT:
                qb.setTables("userclickcount");
                qb.setProjectionMap(userClickCountProjectionMap);
                break;
            case USERCLICKCOUNT_ID:
                qb.setTables("userclickcount");
                qb.setProjectionMap(userClickCountProjectionMap);
                qb.appendWhere(ReaderContract.UserClickCountColumns.ID + "="
                        + uri.getPathSegments().get(1));
                break;
            case SCRAWLCOUNT:
                qb.setTables("scrawlcount");
                qb.setProjectionMap(scrawlCountProjectionMap);
                break;
            case SCRAWLCOUNT_ID:
                qb.setTables("scrawlcount");
                qb.setProjectionMap(scrawlCountProjectionMap);
                qb.appendWhere(ReaderContract.ScrawlCountColumns.ID + "="
                        + uri.getPathSegments().get(1));
                break;
            // Channel tags are queried only by table URI; an 802 code reaches the default branch.
            case CHANNELTAG:
                qb.setTables("channeltag");
                qb.setProjectionMap(channelTagProjectionMap);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // 点击数与频道标签表查询时忽略排序条件
        String orderBy = null;
        // Matching the same URI again yields the same code as above. The listed codes leave
        // orderBy null, so no ORDER BY is applied and row order is whatever SQLite returns. Every
        // other table passes the caller's sortOrder through unchanged, including null.
        switch (uriMatcher.match(uri)) {
            case USERCLICKCOUNT:
            case USERCLICKCOUNT_ID:
            case SCRAWLCOUNT:
            case SCRAWLCOUNT_ID:
            case CHANNELTAG:
                break;
            default:
                orderBy = sortOrder;
        }

        // Only a select runs here, so the readable database is enough.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // groupBy and having are always null, so callers cannot aggregate through this provider;
        // selectionArgs fill ? placeholders in the caller's selection only.
        Cursor c = qb.query(db, projection, selection, 
                        selectionArgs, null, null, orderBy);
        // Registers the cursor on the queried URI and its descendants, so the notifyChange on
        // channel/7 after an insert also reaches a cursor opened on channel.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // The database is fetched before matching, as in insert.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        
        // Table URIs delete with the caller's where as given, so a null where removes every row of
        // that table. CHANNEL_ID is the only item URI handled; other item URIs throw.
        switch (uriMatcher.match(uri)) {
            case CHANNEL:
                count = db.delete("channel", where, whereArgs);
                break;
            case DOCUMENT:
                count = db.delete("document", where, whereArgs);
                break;
            case CATALOG:
                count = db.delete("catalog", where, whereArgs);
                break;
            case BOOKMARK:
                count = db.delete("systembookmark", where, whereArgs);
                break;
            case DOWNLOAD:
                count = db.delete("download", where, whereArgs);
                break;
            case CHANNEL_ID:
                // For channel/5 with where name=? the clause becomes id=5 AND (name=?), and an
                // empty or null where leaves just id=5. whereArgs bind only to the caller's
                // placeholders.
                String channelid = uri.getPathSegments().get(1);
                count = db.delete("channel", ReaderContract.ChannelColumns.ID + "=" + channelid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case USERCLICKCOUNT:
                count = db.delete("userclickcount", where, whereArgs);
                break;
            case SCRAWLCOUNT:
                count = db.delete("scrawlcount", where, whereArgs);
                break;

            case CHANNELTAG:
                count = db.delete("channeltag", where, whereArgs);
                break;
                
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies on the URI as passed, even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        
        // Logs the matched code before the switch; an unmatched URI logs -1 and then throws below.
        Logger.d("reader_dev", "update...mSUriMatcher.match(url)" + uriMatcher.match(uri));
        
        // Unlike delete, every item code except the channel tag one is handled here. Each adds an
        // id filter ANDed in front of the caller's where, built as in delete.
        switch (uriMatcher.match(uri)) {
            case CHANNEL:
                // values supplies the new column contents; a null where updates every row of the
                // table.
                count = db.update("channel", values, where, whereArgs);
                break;
            case CHANNEL_ID:
                String channelid = uri.getPathSegments().get(1);
                count = db.update("channel", values, ReaderContract.ChannelColumns.ID + "=" + channelid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOCUMENT:
                count = db.update("document", values, where, whereArgs);
                break;
            case DOCUMENT_ID:
                String documentid = uri.getPathSegments().get(1);
                count = db.update("document", values, ReaderContract.DocumentColumns._ID + "=" + documentid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case CATALOG:
                count = db.update("catalog", values, where, whereArgs);
                break;
            case CATALOG_ID:
                String catalogid = uri.getPathSegments().get(1);
                count = db.update("catalog", values, ReaderContract.CatalogColumns.ID + "=" + catalogid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case BOOKMARK:
                count = db.update("systembookmark", values, where, whereArgs);
                break;
            case BOOKMARK_ID:
                String bookmarkid = uri.getPathSegments().get(1);
                // bookmark/9 with where position>? updates rows matching bookmark_id=9 AND
                // (position>?).
                count = db.update("systembookmark", values,
                        "bookmark_id=" + bookmarkid
                                + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOAD:
                count = db.update("download", values, where, whereArgs);
                break;
            case DOWNLOAD_ID:
                String downloadid = uri.getPathSegments().get(1);
                count = db.update("download", values,
                        ReaderContract.DownloadTaskColumns._ID + "=" + downloadid
                                + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case USERCLICKCOUNT:
                count = db.update("userclickcount", values, where, whereArgs);
                break;
            case USERCLICKCOUNT_ID:
                String userclickcountid = uri.getPathSegments().get(1);
                count = db.update("userclickcount", values,
                        ReaderContract.UserClickCountColumns.ID + "=" + userclickcountid
                                + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case SCRAWLCOUNT:
                // This table alone logs its where clause, values and resulting row count around
                // the same kind of update the other branches perform.
                Logger.d("reader_dev", "update...mSUriMatcher.match(url)....where" + where);
                Logger.d("reader_dev", "update...mSUriMatcher.match(url)....values" + values);
                count = db.update("scrawlcount", values, where, whereArgs);
                Logger.d("reader_dev", "update...mSUriMatcher.match(url)....count" + count);
                break;
            case SCRAWLCOUNT_ID:
                String scrawlcountid = uri.getPathSegments().get(1);
                count = db.update("scrawlcount", values,
                        ReaderContract.ScrawlCountColumns.ID + "=" + scrawlcountid
                                + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;

            case CHANNELTAG:
                count = db.update("channeltag", values, where, whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        // Observers of the URI are notified whatever the count, including 0, and the count of
        // changed rows is returned.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

}
