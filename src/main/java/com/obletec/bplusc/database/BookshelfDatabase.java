package com.obletec.bplusc.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The welcome (login page) images of the authenticate answer (table welcome_image), kept in the
 * order the server sent them.
 */
public class BookshelfDatabase {

    /**
     * Rows are read back in _id order, which is the order they were inserted.
     */
    private static final String TABLE = "welcome_image";
    private static BookshelfDatabase instance;

    public static synchronized BookshelfDatabase getInstance() {
        if (instance == null) {
            instance = new BookshelfDatabase();
        }
        return instance;
    }

    /** Replaces the stored images with these; false when nothing could be stored. */
    public boolean saveImageInfoList(List images) {
        // A null list leaves the stored images untouched.
        if (images == null) {
            return false;
        }
        SQLiteDatabase db = DatabaseManager.helper().getWritableDatabase();
        // The delete and all inserts commit together. A non-Serializable element returns false
        // before setTransactionSuccessful, so endTransaction rolls everything back and the old
        // images stay.
        db.beginTransaction();
        try {
            db.delete(TABLE, null, null);
            for (Object image : images) {
                if (!(image instanceof Serializable)) {
                    return false;
                }
                ContentValues v = new ContentValues();
                v.put("data", BookDatabase.toBytes(image));
                db.insert(TABLE, null, v);
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /** The stored images, in the order saved. */
    public List getWelcomeImageList() {
        List<Object> list = new ArrayList<Object>();
        // Ordered by the AUTOINCREMENT _id, which is insertion order, and so the server's order.
        Cursor c = DatabaseManager.helper().getReadableDatabase().query(TABLE, new String[] { "data" }, null, null,
                null, null, "_id");
        try {
            while (c.moveToNext()) {
                Object o = BookDatabase.fromBytes(c.getBlob(0));
                // Unreadable blobs are skipped rather than failing the whole list.
                if (o != null) {
                    list.add(o);
                }
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Returns the same list as getWelcomeImageList.
     */
    public List getWelcomeInfoList() {
        return getWelcomeImageList();
    }

    public void clearWelcomeInfo() {
        DatabaseManager.helper().getWritableDatabase().delete(TABLE, null, null);
    }
}
