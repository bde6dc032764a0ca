package com.example.Tobaccoprinter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper over the price-tag database (guahao.db) that tells whether a table exists. The tables
 * themselves are created by SaveToSdcard.
 */
public class SqliteTools extends SQLiteOpenHelper {

    public SqliteTools(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean tableExists(String table) {
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { table })) {
            return cursor.moveToFirst();
        }
    }
}
