/*
 * Keeps server responses in an SQLite table named offline, one row per stored response with an id
 * that SQLite assigns on insert, a URL and the response text. addoffline only ever appends, so one
 * URL can end up with several rows. getResponseCount counts a URL's rows, getResponse reads the
 * newest of them and deleteResponse removes them all. Each query opens the database through the
 * helper and closes its own cursor before returning.
 */
package com.galrefen.recipes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The offline cache: server responses keyed by the URL that was requested.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "offline";
    private static final String TABLE_OFFLINE = "offline";
    private static final String KEY_ID = "id";
    private static final String KEY_URL = "url";
    private static final String KEY_RESPONSE = "response";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_OFFLINE + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_URL + " TEXT," + KEY_RESPONSE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops the table, and with it every cached response, before the empty
        // table is created again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_OFFLINE);
        onCreate(db);
    }

    /**
     * The insert never replaces an existing row, so storing the same URL twice leaves two rows and
     * getResponseCount then reports 2.
     */
    public void addoffline(Contact contact) {
        ContentValues values = new ContentValues();
        values.put(KEY_URL, contact.getUrl());
        values.put(KEY_RESPONSE, contact.getResponse());
        getWritableDatabase().insert(TABLE_OFFLINE, null, values);
    }

    public int getResponseCount(String url) {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM " + TABLE_OFFLINE + " WHERE " + KEY_URL + "=?", new String[]{url});
        try {
            // COUNT(*) always yields exactly one row, so moveToFirst needs no check, and a URL
            // with no rows gives 0.
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /** The response cached under url, or null when there is none. */
    public String getResponse(String url) {
        // Sorting by id descending with a limit of "1" makes the most recently inserted row win
        // when a URL has duplicates.
        Cursor cursor = getReadableDatabase().query(TABLE_OFFLINE, new String[]{KEY_RESPONSE},
                KEY_URL + "=?", new String[]{url}, null, null, KEY_ID + " DESC", "1");
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public void deleteResponse(String url) {
        // This removes every row whose URL matches; a URL with no rows changes nothing.
        getWritableDatabase().delete(TABLE_OFFLINE, KEY_URL + "=?", new String[]{url});
    }
}
