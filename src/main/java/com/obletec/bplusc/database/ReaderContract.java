/*
 * Holds the names that callers and ReaderProvider must agree on: the authority string, the base
 * content URI built from it, and, for each table, its column names as string constants.
 * ReaderProvider registers its URI patterns under AUTHORITY and builds its projection maps and id
 * filters from these constants. That makes each constant's string value, not its Java name, the
 * column name used in SQL. The nested interfaces only group constants and carry no behaviour.
 */
package com.obletec.bplusc.database;

import android.net.Uri;

/**
 * 阅读器内容提供者的契约类，定义内容提供者的授权、基础URI以及各数据表的字段常量
 */

public final class ReaderContract {

    /*** 内容提供者的唯一标识的常量定义*/
    public static final String AUTHORITY = "com.norvovik.client";
    /**
     * Parsed once at class load from the content scheme and AUTHORITY. Table URIs are this plus
     * one path segment such as channel, and single-row URIs add a numeric id, for example
     * channel/5, which is the shape the provider's matcher expects.
     */
    public static final Uri baseUri = Uri.parse("content://" + AUTHORITY);

    /**
     * 频道表结构常量定义
     */
    public interface ChannelColumns {
        /**
         * ID is the column the provider compares against the numeric second path segment of a
         * channel item URI, so channel/5 filters on id=5; NAME is the column set to NULL when an
         * empty channel row is inserted.
         */
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String IMAGE = "image";
    }
    
    /**
     * 文档表字段常量定义
     */
    public interface DocumentColumns {
        /**
         * _ID is the filter column for document item URIs in query and update, and DOC is the
         * column the provider names when an empty document row is inserted.
         */
        public static final String _ID = "_id";
        public static final String REQUEST = "request";
        public static final String DOC = "doc";
    }
    
    /**
     * 目录表常量定义
     */
    public interface CatalogColumns {
        /**
         * ID is the column matched by catalog item URIs. The provider passes no null-column hint
         * when inserting into catalog, so an insert with empty values produces no row and returns
         * a null URI.
         */
        public static final String ID = "id";
        public static final String ORDERID = "order_id";
        public static final String NAME = "name";
        public static final String RECOMMEND = "recommend";
        public static final String HASCHILD = "has_child";
        public static final String IMAGE = "image";
        public static final String TYPE = "type";
        public static final String PARENT = "parent";
    }
    
    /**
     * 书签表字段常量定义
     */
    public interface BookmarkColumns {
        /**
         * Bookmark item URIs are filtered in the provider on a column named bookmark_id written
         * there as a literal, not on any constant in this interface.
         */
        public static final String CONTENT_ID = "content_id";
        public static final String CONTENT_TYPE = "content_type";
        public static final String CONTENT_NAME = "content_name";
        public static final String CHAPTER_ID = "chapter_id";
        public static final String CHAPTER_NAME = "chapter_name";
        public static final String BIG_LOGO = "big_logo";
        public static final String SMALL_LOGO = "small_logo";
        public static final String POSITION = "position";
    }
    
    /**
     * 下载表字段常量定义
     */
    public interface DownloadTaskColumns {
        /**
         * Any of these columns a caller names in a query projection must also be a key in the
         * provider's download projection map, so a new constant here also needs an entry there
         * before it can be requested.
         */
        public static final String _ID = "_id";
        public static final String NAME = "name";
        public static final String TYPE = "type";
        public static final String SIZE = "size";
        public static final String URI = "uri";
        public static final String CONTENT_ID = "content_id";
        public static final String CONTENT_NAME = "content_name";
        public static final String DOWNLOAD_TIME = "download_time";
        public static final String PATH = "path";
        public static final String SEND_URL = "send_url";
        public static final String DOWNLOADSIZE = "download_size";
        public static final String IMAGEPATH = "image_path";
        public static final String CHARGEMODE = "charge_mode";
        
        public static final String CONTENTTYPE = "content_type";
        public static final String CHAPTERID = "chapter_id";
        public static final String SPEED = "speed";

        public static final String IMAGEURI = "image_uri";
        public static final String CHAPTERNAME = "chapter_name";
        public static final String PAGE = "page";
        public static final String DESC = "desc";
        public static final String INITIAL = "initial";
        public static final String UPDATEORDERID = "update_order";
        public static final String MIMETYPE = "mime_type";
        public static final String READPROGRESS = "read_progress";
        public static final String ISORDER = "is_ordered";
        
        
    }
    
    /**
     * 用户点击数相关的表常量定义
     */
    public interface UserClickCountColumns {
        /**
         * The provider ignores the caller's sort order when querying this table, whether by table
         * URI or by item URI.
         */
        public static final String ID = "id";
        public static final String USER_ID = "user_id";
        public static final String COUNT = "count";
    }

    /**
     * 用户信纸的的各个栏目的点击数相关的常量定义
     */
    public interface ScrawlCountColumns
    {
        /**
         * Each string value must stay exactly as written to keep naming the existing database
         * columns, whatever the constant is called. USER_ID is the column set to NULL when an
         * empty row is inserted.
         */
        public static final String ID = "id";
        public static final String USER_ID = "user_id";
        public static final String USER_CLICKED_FLAG = "user_clicked_falg";
        public static final String USER_COMIC_CLICKED_FLAG = "user_comic_clicked_falg";
        public static final String USER_MAGZINE_CLICKED_FLAG = "user_magzine_clicked_falg";
        public static final String USER_BOOKSHELF_CLICKED_FLAG = "user_bookshelf_clicked_falg";
        public static final String USER_BOOK_CLICKED_FLAG = "user_book_clicked_falg";
        public static final String USER_MNPAPER_CLICKED_FLAG = "user_mnpaper_clicked_falg";
        public static final String USER_MNPAPER_MENU_CLICKED_FLAG = "user_mnpaper_menu_clicked_falg";
        public static final String CLIENT_VERSION = "client_version";
        public static final String MAGZINE_CLIENT_VERSION = "magzine_client_version";
        public static final String COMIC_CLIENT_VERSION = "comic_client_version";
        public static final String BOOKSHELF_CLIENT_VERSION = "bookshelf_client_version";
        public static final String BOOK_CLIENT_VERSION = "book_client_version";
        public static final String MNPAPER_CLIENT_VERSION = "mnpaper_client_version";
        public static final String MNPAPER_MENU_CLIENT_VERSION = "mnpaper_menu_client_version";
    }
    
    /**
     * 频道的标签表字段的常量定义
     */
    public interface ChannelTagColumns
    {
        /**
         * Channel tag rows can be inserted, queried, updated and deleted only through the table
         * URI. ID is the column set to NULL when an empty row is inserted.
         */
        public static final String ID = "id";
        public static final String TIMESTAMP = "timestamp";	
    }
}
