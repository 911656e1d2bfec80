package com.obletec.bplusc.gexin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The pushed messages received, with their read state, in SQLite (push_records.db).
 */
public class ReadRecordStore extends SQLiteOpenHelper {
    private static final String TABLE = "push_record";
    private static ReadRecordStore instance;

    private ReadRecordStore(Context context) {
        // Version 1. Raising it runs onUpgrade, which deletes every stored message.
        super(context, "push_records.db", null, 1);
    }

    public static synchronized ReadRecordStore getInstance(Context context) {
        if (instance == null) {
            instance = new ReadRecordStore(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (msg_id TEXT PRIMARY KEY, type TEXT, title TEXT, subtitle TEXT,"
                + " summary TEXT, content_id TEXT, recommend_type TEXT, image_url TEXT, fallback_image_url TEXT,"
                + " ues_url TEXT, display_type TEXT, is_read INTEGER, date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: the records are dropped and the table is made again empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Adds a message, or replaces the one with the same id. */
    public synchronized void insert(GexinItem item) {
        // A row with the same msg_id is replaced whole, including is_read and date.
        getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(item), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stores the message's changed fields (read state) under its id. */
    public synchronized int update(GexinItem item) {
        // All columns are written, not only is_read, so every field of the item must be filled.
        // Returns the number of rows changed: 0 when the id is not stored.
        return getWritableDatabase().update(TABLE, toValues(item), "msg_id = ?", new String[] { item.msgId });
    }

    /** The messages whose column equals value, newest first by orderBy. */
    public synchronized List query(String column, int value, String orderBy) {
        List list = new ArrayList();
        // Only value is bound as a parameter. column and orderBy go into the SQL as written, so
        // they must be column names from this code, never outside text. DESC is always added. For
        // example, ("is_read", 0, "date") gives the unread messages, newest first.
        Cursor c = getReadableDatabase().query(TABLE, null, column + " = ?", new String[] { String.valueOf(value) },
                null, null, orderBy + " DESC");
        try {
            while (c.moveToNext()) {
                GexinItem item = new GexinItem();
                item.msgId = c.getString(c.getColumnIndex("msg_id"));
                item.type = c.getString(c.getColumnIndex("type"));
                item.title = c.getString(c.getColumnIndex("title"));
                item.subtitle = c.getString(c.getColumnIndex("subtitle"));
                item.summary = c.getString(c.getColumnIndex("summary"));
                item.contentId = c.getString(c.getColumnIndex("content_id"));
                item.recommendType = c.getString(c.getColumnIndex("recommend_type"));
                item.imageUrl = c.getString(c.getColumnIndex("image_url"));
                item.fallbackImageUrl = c.getString(c.getColumnIndex("fallback_image_url"));
                item.uesUrl = c.getString(c.getColumnIndex("ues_url"));
                item.displayType = c.getString(c.getColumnIndex("display_type"));
                // is_read comes back as "0" or "1", the form toValues expects.
                item.isRead = String.valueOf(c.getInt(c.getColumnIndex("is_read")));
                item.date = c.getLong(c.getColumnIndex("date"));
                list.add(item);
            }
        } finally {
            // Closed in finally so that a failing read does not leak the cursor.
            c.close();
        }
        return list;
    }

    private static ContentValues toValues(GexinItem item) {
        ContentValues v = new ContentValues();
        v.put("msg_id", item.msgId);
        v.put("type", item.type);
        v.put("title", item.title);
        v.put("subtitle", item.subtitle);
        v.put("summary", item.summary);
        v.put("content_id", item.contentId);
        v.put("recommend_type", item.recommendType);
        v.put("image_url", item.imageUrl);
        v.put("fallback_image_url", item.fallbackImageUrl);
        v.put("ues_url", item.uesUrl);
        v.put("display_type", item.displayType);
        // Any value other than "1", including null, is stored as 0 (unread).
        v.put("is_read", "1".equals(item.isRead) ? 1 : 0);
        v.put("date", item.date);
        return v;
    }
}
