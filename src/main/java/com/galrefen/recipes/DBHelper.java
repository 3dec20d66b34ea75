package com.galrefen.recipes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's settings. Row 1 holds the language that every request to the recipe server names.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "settings";
    private static final String TABLE_SETTINGS = "settings";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_SETTINGS + " (id INTEGER PRIMARY KEY, lang TEXT)");
        // GridDeeplinkFragment reads row 1 before anything could set it, so it starts with English.
        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("lang", "en");
        db.insert(TABLE_SETTINGS, null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SETTINGS);
        onCreate(db);
    }

    /** The row with this id: column 0 the id, column 1 the language. */
    public Cursor getData(int id) {
        return getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_SETTINGS + " WHERE id=?",
                new String[]{String.valueOf(id)});
    }
}
