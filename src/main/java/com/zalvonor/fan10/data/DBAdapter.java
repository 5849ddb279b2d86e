/*
 * Opens the app's SQLite file through SQLiteOpenHelper and creates the MyTeams table on first use.
 * It offers insert, delete and raw-query helpers. Every helper works on the handle kept in
 * dataBase, so openDataBase must come before them and closeTemp or close after. Without an open
 * handle they throw NullPointerException. The factory builds the helper on the application
 * context.
 */
package com.zalvonor.fan10.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Local SQLite database of the app (the teams the user follows).
 */
public class DBAdapter extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on databases already created.
     */
    private static final int DB_VERSION = 1;

    private SQLiteDatabase dataBase;

    private DBAdapter(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
    }

    public static DBAdapter getDBAdapterInstance(Context context, String dbName, String dbPath) {
        return new DBAdapter(context.getApplicationContext(), dbName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file has no schema yet.
        db.execSQL("CREATE TABLE MyTeams (id INTEGER, name TEXT, league TEXT, last_match_date TEXT, combined_id INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Creates the database and its tables when they do not exist yet.
     */
    public void createIfNeccesary() {
        // Opening for write makes the helper create or upgrade the file. It is closed at once
        // because only that side effect is needed.
        getWritableDatabase();
        close();
    }

    public synchronized void openDataBase() {
        dataBase = getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        super.close();
        dataBase = null;
    }

    /**
     * Closes the handle opened by openDataBase, if still open.
     */
    public synchronized void closeTemp() {
        if (dataBase != null && dataBase.isOpen()) {
            dataBase.close();
        }
        dataBase = null;
    }

    public int deleteRecordInDB(String tableName, String whereClause, String[] whereArgs) {
        return dataBase.delete(tableName, whereClause, whereArgs);
    }

    /**
     * All rows go in one transaction and are committed together only if the loop finishes.
     * endTransaction in finally rolls back if an exception leaves the loop. insert reports a
     * failed row as -1 without throwing, so that row is skipped and the rest are still committed.
     */
    public void insertRecordsInDB(String tableName, String nullColumnHack, ArrayList<ContentValues> valuesList) {
        dataBase.beginTransaction();
        try {
            for (ContentValues values : valuesList) {
                dataBase.insert(tableName, nullColumnHack, values);
            }
            dataBase.setTransactionSuccessful();
        } finally {
            dataBase.endTransaction();
        }
    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    public long insertRecordsInDB(String tableName, String nullColumnHack, ContentValues values) {
        return dataBase.insert(tableName, nullColumnHack, values);
    }

    /**
     * Each row is returned as the list of its column values as text.
     */
    public ArrayList<ArrayList<String>> selectRecordsFromDBList(String query, String[] selectionArgs) {
        // With no matches the result is an empty list, never null. SQL NULL columns come back as
        // null strings.
        ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
        Cursor cursor = dataBase.rawQuery(query, selectionArgs);
        try {
            while (cursor.moveToNext()) {
                ArrayList<String> row = new ArrayList<String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.add(cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            // Closed even when reading a row throws.
            cursor.close();
        }
        return rows;
    }
}
