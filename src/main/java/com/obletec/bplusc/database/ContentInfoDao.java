package com.obletec.bplusc.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obletec.bplusc.database.model.FolderInfo;

/** The shelf folders (table folder): id, name, creation and last change time. */
public class ContentInfoDao {

    private static ContentInfoDao instance;

    public static synchronized ContentInfoDao getInstance() {
        if (instance == null) {
            instance = new ContentInfoDao();
        }
        return instance;
    }

    /** The folder with the given id, null when none. */
    public FolderInfo getFolder(String folderId) {
        // A null id returns null without a query.
        if (folderId == null) {
            return null;
        }
        Cursor c = DatabaseManager.helper().getReadableDatabase().query("folder",
                new String[] { "folder_id", "name", "create_time", "update_time" }, "folder_id = ?",
                new String[] { folderId }, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            FolderInfo f = new FolderInfo();
            f.id = c.getString(0);
            f.name = c.getString(1);
            // The times are read as longs from INTEGER columns, in whatever unit the caller
            // inserted.
            f.createTime = c.getLong(2);
            f.updateTime = c.getLong(3);
            return f;
        } finally {
            c.close();
        }
    }

    /**
     * Does a full read of the folder just to test whether it exists.
     */
    public boolean hasFolder(String folderId) {
        return getFolder(folderId) != null;
    }

    /** Adds the folder, or replaces the one with its id. */
    public long insertFolder(FolderInfo folder) {
        ContentValues v = new ContentValues();
        v.put("folder_id", folder.id);
        v.put("name", folder.name);
        v.put("create_time", folder.createTime);
        v.put("update_time", folder.updateTime);
        // folder_id is UNIQUE, so the same id replaces the whole row, including create_time.
        return DatabaseManager.helper().getWritableDatabase().insertWithOnConflict("folder", null, v,
                SQLiteDatabase.CONFLICT_REPLACE);
    }
}
