package com.obletec.bplusc.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obletec.bplusc.database.ReaderContract.BookmarkColumns;
import com.obletec.bplusc.database.ReaderContract.CatalogColumns;
import com.obletec.bplusc.database.ReaderContract.ChannelColumns;
import com.obletec.bplusc.database.ReaderContract.ChannelTagColumns;
import com.obletec.bplusc.database.ReaderContract.DocumentColumns;
import com.obletec.bplusc.database.ReaderContract.DownloadTaskColumns;
import com.obletec.bplusc.database.ReaderContract.ScrawlCountColumns;
import com.obletec.bplusc.database.ReaderContract.UserClickCountColumns;

/**
 * The reader database: the eight tables of {@link ReaderProvider} (columns of
 * {@link ReaderContract}) and the tables of the shelf DAOs (fascicles, shelf books, bookmarks and
 * reading history, folders, welcome images, welcome pages, user guide flags).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The name and version are fixed. Changing the version runs onUpgrade.
     */
    public static final String DATABASE_NAME = "reader.db";
    public static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // channel, catalog and channeltag have no key, so repeated inserts keep duplicate rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS channel (" + ChannelColumns.ID + " TEXT, " + ChannelColumns.NAME
                + " TEXT, " + ChannelColumns.IMAGE + " TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS document (" + DocumentColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + DocumentColumns.REQUEST + " TEXT, " + DocumentColumns.DOC
                + " TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS catalog (" + CatalogColumns.ID + " TEXT, " + CatalogColumns.ORDERID
                + " INTEGER, " + CatalogColumns.NAME + " TEXT, " + CatalogColumns.RECOMMEND + " INTEGER, "
                + CatalogColumns.HASCHILD + " INTEGER, " + CatalogColumns.IMAGE + " TEXT, " + CatalogColumns.TYPE
                + " INTEGER, " + CatalogColumns.PARENT + " TEXT)");
        // bookmark_id is the row id that the provider's bookmark/# URIs select on.
        db.execSQL("CREATE TABLE IF NOT EXISTS systembookmark (bookmark_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + BookmarkColumns.CONTENT_ID + " TEXT, " + BookmarkColumns.CONTENT_TYPE + " TEXT, "
                + BookmarkColumns.CONTENT_NAME + " TEXT, " + BookmarkColumns.CHAPTER_ID + " TEXT, "
                + BookmarkColumns.CHAPTER_NAME + " TEXT, " + BookmarkColumns.BIG_LOGO + " TEXT, "
                + BookmarkColumns.SMALL_LOGO + " TEXT, " + BookmarkColumns.POSITION + " INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS download (" + DownloadTaskColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + DownloadTaskColumns.NAME + " TEXT, "
                + DownloadTaskColumns.TYPE + " INTEGER, " + DownloadTaskColumns.SIZE + " TEXT, "
                + DownloadTaskColumns.URI + " TEXT, " + DownloadTaskColumns.CONTENT_ID + " TEXT, "
                + DownloadTaskColumns.CONTENT_NAME + " TEXT, " + DownloadTaskColumns.DOWNLOAD_TIME + " INTEGER, "
                + DownloadTaskColumns.PATH + " TEXT, " + DownloadTaskColumns.SEND_URL + " TEXT, "
                + DownloadTaskColumns.DOWNLOADSIZE + " TEXT, " + DownloadTaskColumns.IMAGEPATH + " TEXT, "
                + DownloadTaskColumns.CHARGEMODE + " TEXT, " + DownloadTaskColumns.CONTENTTYPE + " TEXT, "
                + DownloadTaskColumns.CHAPTERID + " TEXT, " + DownloadTaskColumns.SPEED + " TEXT, "
                + DownloadTaskColumns.IMAGEURI + " TEXT, " + DownloadTaskColumns.CHAPTERNAME + " TEXT, "
                + DownloadTaskColumns.PAGE + " INTEGER, " + DownloadTaskColumns.DESC + " TEXT, "
                + DownloadTaskColumns.INITIAL + " TEXT, " + DownloadTaskColumns.UPDATEORDERID + " INTEGER, "
                + DownloadTaskColumns.MIMETYPE + " TEXT, " + DownloadTaskColumns.READPROGRESS + " TEXT, "
                + DownloadTaskColumns.ISORDER + " INTEGER, "
                // kept by BookDatabase: the filing folder, the catalog, the bookmark id, the record
                + "folder_id TEXT, catalog_id TEXT, bookmark_id TEXT, data BLOB)");
        db.execSQL("CREATE TABLE IF NOT EXISTS userclickcount (" + UserClickCountColumns.ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + UserClickCountColumns.USER_ID + " TEXT, "
                + UserClickCountColumns.COUNT + " INTEGER)");
        // Every flag and version column of scrawlcount is TEXT. The array order sets the column
        // order.
        StringBuilder scrawl = new StringBuilder("CREATE TABLE IF NOT EXISTS scrawlcount (" + ScrawlCountColumns.ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + ScrawlCountColumns.USER_ID + " TEXT");
        for (String column : new String[] { ScrawlCountColumns.USER_CLICKED_FLAG,
                ScrawlCountColumns.USER_COMIC_CLICKED_FLAG, ScrawlCountColumns.USER_MAGZINE_CLICKED_FLAG,
                ScrawlCountColumns.USER_BOOKSHELF_CLICKED_FLAG, ScrawlCountColumns.USER_BOOK_CLICKED_FLAG,
                ScrawlCountColumns.USER_MNPAPER_CLICKED_FLAG, ScrawlCountColumns.USER_MNPAPER_MENU_CLICKED_FLAG,
                ScrawlCountColumns.CLIENT_VERSION, ScrawlCountColumns.MAGZINE_CLIENT_VERSION,
                ScrawlCountColumns.COMIC_CLIENT_VERSION, ScrawlCountColumns.BOOKSHELF_CLIENT_VERSION,
                ScrawlCountColumns.BOOK_CLIENT_VERSION, ScrawlCountColumns.MNPAPER_CLIENT_VERSION,
                ScrawlCountColumns.MNPAPER_MENU_CLIENT_VERSION }) {
            scrawl.append(", ").append(column).append(" TEXT");
        }
        db.execSQL(scrawl.append(")").toString());
        db.execSQL("CREATE TABLE IF NOT EXISTS channeltag (" + ChannelTagColumns.ID + " TEXT, "
                + ChannelTagColumns.TIMESTAMP + " TEXT)");

        // fascicle has no unique column, so one content_id may hold many rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS fascicle (_id INTEGER PRIMARY KEY AUTOINCREMENT, content_id TEXT,"
                + " fascicle_id TEXT, data BLOB)");
        // content_id UNIQUE is what BookshelfDao's CONFLICT_REPLACE relies on. update_time holds
        // milliseconds for ordering.
        db.execSQL("CREATE TABLE IF NOT EXISTS bookshelf (_id INTEGER PRIMARY KEY AUTOINCREMENT, content_id TEXT"
                + " UNIQUE, content_type TEXT, folder_id TEXT, bookmark_id TEXT, update_time INTEGER, data BLOB)");
        // This table is separate from systembookmark; the provider's bookmark/# URIs select on
        // systembookmark.bookmark_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT, content_id TEXT,"
                + " bookmark_id TEXT, kind INTEGER, update_time INTEGER, data BLOB)");
        // folder_id UNIQUE lets ContentInfoDao.insertFolder replace a folder by its id.
        db.execSQL("CREATE TABLE IF NOT EXISTS folder (_id INTEGER PRIMARY KEY AUTOINCREMENT, folder_id TEXT UNIQUE,"
                + " name TEXT, create_time INTEGER, update_time INTEGER)");
        // The AUTOINCREMENT _id keeps the welcome images in the order saved.
        db.execSQL("CREATE TABLE IF NOT EXISTS welcome_image (_id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB)");
        db.execSQL("CREATE TABLE IF NOT EXISTS paperwelcome (_id INTEGER PRIMARY KEY AUTOINCREMENT, show_type TEXT,"
                + " detail_url TEXT, image_url TEXT, share_text TEXT, polling_type TEXT, polling_time TEXT,"
                + " online_url TEXT)");
        // user_id PRIMARY KEY lets insertUserBook replace a user's row. The "falg" spellings and
        // the lack of a fifth pair must match DatabaseManager.COLUMNS exactly.
        db.execSQL("CREATE TABLE IF NOT EXISTS user_book (user_id TEXT PRIMARY KEY, book_client_version TEXT,"
                + " user_book_clicked_falg TEXT, first_clicked_falg TEXT, first_client_version TEXT,"
                + " second_clicked_falg TEXT, second_client_version TEXT, third_clicked_falg TEXT,"
                + " third_client_version TEXT, fourth_clicked_falg TEXT, fourth_client_version TEXT,"
                + " sixth_clicked_falg TEXT, sixth_client_version TEXT, seventh_clicked_falg TEXT,"
                + " seventh_client_version TEXT, eighth_clicked_falg TEXT, eighth_client_version TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every statement is CREATE TABLE IF NOT EXISTS, so an upgrade only adds missing tables.
        // Existing tables keep their old columns and data.
        onCreate(db);
    }
}
