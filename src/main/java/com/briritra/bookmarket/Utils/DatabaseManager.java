/*
 * SQLite helper for search history: onCreate builds the book table, and insert and select run SQL
 * supplied by the caller, each opening and closing the database on its own.
 */
package com.briritra.bookmarket.Utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.briritra.bookmarket.SeachUtils.DatabaseItem_list;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史数据库，表 book(id, title, bookid, time)。SQL 由调用者给出。
 */
public class DatabaseManager extends SQLiteOpenHelper {

    public DatabaseManager(Context context) {
        // Database file seach.db at schema version 1; onCreate runs only when that file does not
        // exist yet.
        super(context, "seach.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE book (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, bookid TEXT, time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(String sql) {
        SQLiteDatabase db = getWritableDatabase();
        // Any statement text is executed as given, not only INSERT, and nothing is returned.
        db.execSQL(sql);
        db.close();
    }

    public List<DatabaseItem_list> select(String sql) {
        List<DatabaseItem_list> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            DatabaseItem_list item = new DatabaseItem_list();
            // The query must return a column named title; other columns are ignored, and an empty
            // result gives an empty list.
            item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            list.add(item);
        }
        cursor.close();
        db.close();
        return list;
    }
}
