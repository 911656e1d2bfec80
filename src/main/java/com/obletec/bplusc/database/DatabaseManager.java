package com.obletec.bplusc.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obletec.bplusc.database.model.UserBook;
import com.obletec.bplusc.util.ContextUtil;

/**
 * Opens the reader database once for the DAOs of this package and closes it at exit; keeps the
 * user's guide flags (table user_book).
 */
public class DatabaseManager {

    /**
     * Created lazily by helper(). closeAll sets it back to null, so the next call reopens the
     * database.
     */
    private static DatabaseHelper helper;
    private static DatabaseManager instance;

    /**
     * Uses the same class lock as closeAll, so a helper is not created while another is being
     * closed.
     */
    static synchronized DatabaseHelper helper() {
        if (helper == null) {
            helper = new DatabaseHelper(ContextUtil.getContext());
        }
        return helper;
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    /** Closes the database; the next use opens it again. */
    public static synchronized void closeAll() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        BookDatabase.release();
    }

    /**
     * Each pair is a flag column and its version column. The names must match the user_book
     * columns in DatabaseHelper.
     */
    private static final String[][] COLUMNS = {
        { "user_book_clicked_falg", "book_client_version" },
        { "first_clicked_falg", "first_client_version" },
        { "second_clicked_falg", "second_client_version" },
        { "third_clicked_falg", "third_client_version" },
        { "fourth_clicked_falg", "fourth_client_version" },
        { "sixth_clicked_falg", "sixth_client_version" },
        { "seventh_clicked_falg", "seventh_client_version" },
        { "eighth_clicked_falg", "eighth_client_version" },
    };

    /**
     * The order must match COLUMNS: pair i sits at 2i and 2i+1. For example, i = 2 maps
     * secondClickedFlag (index 4) and secondClientVersion (index 5).
     */
    private static String[] flags(UserBook b) {
        return new String[] { b.bookClickedFlag, b.bookClientVersion, b.firstClickedFlag, b.firstClientVersion,
                b.secondClickedFlag, b.secondClientVersion, b.thirdClickedFlag, b.thirdClientVersion,
                b.fourthClickedFlag, b.fourthClientVersion, b.sixthClickedFlag, b.sixthClientVersion,
                b.seventhClickedFlag, b.seventhClientVersion, b.eighthClickedFlag, b.eighthClientVersion };
    }

    public long insertUserBook(UserBook book) {
        ContentValues v = new ContentValues();
        v.put("user_id", book.userId);
        String[] values = flags(book);
        for (int i = 0; i < COLUMNS.length; i++) {
            v.put(COLUMNS[i][0], values[2 * i]);
            v.put(COLUMNS[i][1], values[2 * i + 1]);
        }
        // user_id is the primary key, so saving the same user replaces the whole row.
        return helper().getWritableDatabase().insertWithOnConflict("user_book", null, v,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The first user's flags, null when none are stored. */
    public UserBook queryUserBook() {
        // The limit is "1" with no ordering, so when several users are stored, which row comes
        // back is not defined.
        Cursor c = helper().getReadableDatabase().query("user_book", null, null, null, null, null, null, "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            UserBook b = new UserBook();
            b.userId = c.getString(c.getColumnIndexOrThrow("user_id"));
            String[] v = new String[COLUMNS.length * 2];
            for (int i = 0; i < COLUMNS.length; i++) {
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing
                // from the table.
                v[2 * i] = c.getString(c.getColumnIndexOrThrow(COLUMNS[i][0]));
                v[2 * i + 1] = c.getString(c.getColumnIndexOrThrow(COLUMNS[i][1]));
            }
            b.bookClickedFlag = v[0];
            b.bookClientVersion = v[1];
            b.firstClickedFlag = v[2];
            b.firstClientVersion = v[3];
            b.secondClickedFlag = v[4];
            b.secondClientVersion = v[5];
            b.thirdClickedFlag = v[6];
            b.thirdClientVersion = v[7];
            b.fourthClickedFlag = v[8];
            b.fourthClientVersion = v[9];
            b.sixthClickedFlag = v[10];
            b.sixthClientVersion = v[11];
            b.seventhClickedFlag = v[12];
            b.seventhClientVersion = v[13];
            b.eighthClickedFlag = v[14];
            b.eighthClientVersion = v[15];
            return b;
        } finally {
            c.close();
        }
    }

    /**
     * A direct pass-through; the caller supplies the column names and the where clause.
     */
    public int updateUserBook(ContentValues values, String where, String[] whereArgs) {
        return helper().getWritableDatabase().update("user_book", values, where, whereArgs);
    }
}
