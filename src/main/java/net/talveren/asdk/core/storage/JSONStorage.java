/*
 * Keeps records in a single SQLite table reached through a DbHelper. Each row holds a filter, date
 * text, an image blob, JSON text, a sub-filter and a unique key. The limited queries,
 * setSubFilterList and every mutating method take a shared ReentrantReadWriteLock: the queries
 * take it for reading, and the mutating methods take it for writing. Keyed writes go through
 * replace, which finds a row by _key, copies its _id into the values and then calls
 * SQLiteDatabase.replace. Returned cursors use getColumns order, so the COLUMN_INDEX_* constants
 * apply, and the caller owns them.
 */
package net.talveren.asdk.core.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.talveren.asdk.core.GLog;

public class JSONStorage {

    private static final String TAG = "JSONStorage";

    public static final String TABLE_NAME = "json_data";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_FILTER = "_filter";
    public static final String COLUMN_DATE = "_date";
    public static final String COLUMN_BLOB = "_image";
    public static final String COLUMN_JSON = "_json_string";
    public static final String COLUMN_FILTER_SUB = "_filtersub";
    public static final String COLUMN_KEY = "_key";

    /**
     * These indexes are only valid for cursors built with getColumns(), whose order they mirror.
     */
    public static final int COLUMN_INDEX_ID = 0;
    public static final int COLUMN_INDEX_FILTER = 1;
    public static final int COLUMN_INDEX_DATE = 2;
    public static final int COLUMN_INDEX_BLOB = 3;
    public static final int COLUMN_INDEX_JSON = 4;
    public static final int COLUMN_INDEX_FILTER_SUB = 5;
    public static final int COLUMN_INDEX_KEY = 6;

    /**
     * Passed to DbHelper together with schema version 1.
     */
    private static final String DB_NAME = "json_data.db";

    /**
     * Column order here must match the COLUMN_INDEX_* constants and getColumns(). The unique
     * constraint on _key lets replace() treat _key as the row's identity.
     */
    private String mCreateTableQuery = "create table if not exists "
            + TABLE_NAME + "(" + COLUMN_ID
            + " integer primary key autoincrement," + COLUMN_FILTER + " text,"
            + COLUMN_DATE + " text," + COLUMN_BLOB + " blob," + COLUMN_JSON
            + " text," + COLUMN_FILTER_SUB + " text," + COLUMN_KEY + " text unique" + ");";

    private DbHelper mDbHelper;

    /**
     * Null until setSubFilterList first runs. After that it holds the distinct non-empty
     * _filtersub values in the order they were first seen.
     */
    private String[] mFilter;

    /**
     * The lock must be reentrant because replace(ContentValues) holds the write lock and then
     * calls the public insert, which locks the write lock again.
     */
    private ReadWriteLock mLock = new ReentrantReadWriteLock();

    public JSONStorage(Context context) {
        mDbHelper = new DbHelper(context, DB_NAME, 1, TABLE_NAME, mCreateTableQuery);
    }

    public SQLiteDatabase getReadableDatabase() {
        return mDbHelper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return mDbHelper.getWritableDatabase();
    }

    /**
     * Unlike the other overloads, this one takes no read lock. The selection array must not be
     * null, because the logging loop reads its length. If SQLiteDatabase.query throws
     * SQLException, the exception is logged and the method returns null.
     */
    public Cursor getDataFilterCursor(String where, String[] selection) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = null;
        GLog.i(TAG, "[GET FILTER CURSOR] where:" + where);
        for (int i = 0; i < selection.length; i++) {
            GLog.i(TAG, "[GET FILTER CURSOR] selection:" + selection[i]);
        }
        try {
            cursor = db.query(TABLE_NAME, getColumns(), where, selection, null,
                    null, null);
        }
        catch (SQLException e) {
            GLog.printStackTrace(TAG, e);
        }
        return cursor;
    }

    /**
     * The limit becomes the LIMIT text. For example, 5 is passed as "5". The read lock covers only
     * the query call, not the later reading of the cursor.
     */
    public Cursor getDataFilterCursor(String where, String[] selection, int limit) {
        Cursor cursor = null;
        try{
            mLock.readLock().lock();
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            GLog.i(TAG, "[GET FILTER CURSOR] where:" + where);
            for (int i = 0; i < selection.length; i++) {
                GLog.i(TAG, "[GET FILTER CURSOR] selection:" + selection[i]);
            }
            try {
                cursor = db.query(TABLE_NAME, getColumns(), where, selection, null, null, null, String.valueOf(limit));
            }
            catch (SQLException e) {
                GLog.printStackTrace(TAG, e);
            }
        }finally{
            mLock.readLock().unlock();
        }
        return cursor;
    }

    /**
     * orderBy is passed through unchanged, and null leaves the row order to SQLite.
     */
    public Cursor getDataFilterCursor(String where, String[] selection, String orderBy, int limit) {
        Cursor cursor = null;
        try{
            mLock.readLock().lock();
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            GLog.i(TAG, "[GET FILTER CURSOR] where:" + where);
            for (int i = 0; i < selection.length; i++) {
                GLog.i(TAG, "[GET FILTER CURSOR] selection:" + selection[i]);
            }
            try {
                cursor = db.query(TABLE_NAME, getColumns(), where, selection, null, null, orderBy, String.valueOf(limit));
            }
            catch (SQLException e) {
                GLog.printStackTrace(TAG, e);
            }
        }finally{
            mLock.readLock().unlock();
        }
        return cursor;
    }

    /**
     * Values that carry _id are refused and the method returns 0 without touching the database.
     * SQLiteDatabase.insert returns -1 on failure, so any result of 0 or less is logged as a
     * failure.
     */
    public long insert(ContentValues cv) {
        long result = 0;
        try{
            mLock.writeLock().lock();
            if (cv.containsKey(COLUMN_ID)) {
                GLog.e(TAG, "Culom _id is autoincrement.");
            } else {
                result = mDbHelper.getWritableDatabase().insert(TABLE_NAME, null, cv);
                if (result > 0) {
                    GLog.i(TAG, "[Insert] success:" + result);
                } else {
                    GLog.e(TAG, "Failed to insert into " + TABLE_NAME);
                }
            }
        }finally{
            mLock.writeLock().unlock();
        }
        return result;
    }

    /**
     * Counts the rows that got a positive id. For example, three values where one carries _id give
     * 2. Rows are inserted one by one under a single write lock with no transaction, so rows added
     * before a failure stay in the table.
     */
    public int insert(List<ContentValues> cvs){
        int result = 0;
        try{    
            mLock.writeLock().lock();
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            
            for(ContentValues cv : cvs){
                result += (insert(cv, db) > 0 ? 1 : 0);
            }
        }finally{
            mLock.writeLock().unlock();
        }
        return result;
    }
    
    /**
     * Takes no lock, so the caller must already hold the write lock and pass in an open writable
     * database.
     */
    private long insert(ContentValues cv, SQLiteDatabase db) {
        long result = 0;
        if (cv.containsKey(COLUMN_ID)) {
            GLog.e(TAG, "Culom _id is autoincrement.");
        } else {
            result = db.insert(TABLE_NAME, null, cv);
            if (result > 0) {
                GLog.i(TAG, "[Insert] success:" + result);
            } else {
                GLog.e(TAG, "Failed to insert into " + TABLE_NAME);
            }
        }
        return result;
    }
    
    /**
     * Writes the epoch milliseconds as text into the caller's ContentValues, which changes that
     * object, before the insert.
     */
    public long insertWithCurrentDate(ContentValues cv) {
        cv.put(COLUMN_DATE, String.valueOf(System.currentTimeMillis()));
        return insert(cv);
    }

    /**
     * Expects cv to carry _key. When a row with that key exists, its _id is put into cv, which
     * changes the caller's object. SQLiteDatabase.replace then overwrites that same row and keeps
     * its id instead of adding a new one. When no row exists, the result is the id from insert.
     */
    public long replace(ContentValues cv) {
        long result = 0;
        try{
            mLock.writeLock().lock();
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            String key = cv.getAsString(COLUMN_KEY);
            String where = COLUMN_KEY + " = ?";
            String[] selection = new String[]{key};
            Cursor c = db.query(TABLE_NAME, getColumns(), where, selection, null, null, null);
            // This return still runs the finally block, so the write lock is released. insert
            // takes the lock again reentrantly.
            if(c.getCount() <= 0){// Regist new row.
                c.close();
                return insert(cv);
            }else{// Update alrady existing row. --> Lookup primary key.
                c.moveToFirst();
                cv.put(COLUMN_ID, (long) c.getInt(COLUMN_INDEX_ID));
                c.close();
                result = db.replace(TABLE_NAME, null, cv);
            }
        }finally{
            mLock.writeLock().unlock();
        }
        return result;
    }

    /**
     * Returns the number of distinct row ids touched, not the number of inputs. For example, keys
     * a, b, a insert ids 7 and 8, and then the second a finds row 7 and replaces it, so the result
     * is 2. Failed inserts all return the same value, so several failures add up to a single
     * entry.
     */
    public int replace(List<ContentValues> cvs) {
        int result = 0;
        Map<Long, Boolean> rowIds = new HashMap<Long, Boolean>();
        try{
            mLock.writeLock().lock();
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            
            for(ContentValues cv : cvs){
                String key = cv.getAsString(COLUMN_KEY);
                String where = COLUMN_KEY + " = ?";
                String[] selection = new String[]{key};
                Cursor c = db.query(TABLE_NAME, getColumns(), where, selection, null, null, null);
                if(c.getCount() <= 0){// Regist new row.
                    rowIds.put(insert(cv, db), true);
                }else{// Update alrady existing row. --> Lookup primary key.
                    c.moveToFirst();
                    cv.put(COLUMN_ID, (long) c.getInt(COLUMN_INDEX_ID));
                    rowIds.put(db.replace(TABLE_NAME, null, cv), true);
                }
                c.close();
            }
            result = rowIds.size();
        }finally{
            mLock.writeLock().unlock();
        }
        return result;
    }
    
    /**
     * Follows SQLiteDatabase.delete: a null where clause removes every row. Returns the number of
     * rows deleted.
     */
    public int delete(String where, String[] selection) {
        int result = 0;
        try{
            mLock.writeLock().lock();
            result =  mDbHelper.getWritableDatabase().delete(
                    TABLE_NAME, where, selection);
        }finally{
            mLock.writeLock().unlock();
        }
        return result;
    }

    /**
     * PNG compression is lossless, so Bitmap.compress ignores quality for this format. A null
     * bitmap returns null.
     */
    public byte[] getByteFromBitmap(Bitmap bmp, int quality) {
        byte[] result = null;
        if (bmp != null) {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, quality, byteStream);
            result = byteStream.toByteArray();
        }
        return result;
    }

    /**
     * Scans every row and filters in Java. A null filter accepts all rows. For example, rows
     * (A,x), (A,y), (B,x), (A,x) with filter "A" give [x, y]. Empty or null sub-filters are
     * skipped.
     */
    public void setSubFilterList(String filter) {
        List<String> list = new ArrayList<String>();
        Cursor c = null;
        try{
            mLock.readLock().lock();
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            c = db.query(TABLE_NAME, getColumns(), null, null, null, null, null);
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                if (filter == null || filter.equals(c.getString(COLUMN_INDEX_FILTER))) {
                    String sub = c.getString(COLUMN_INDEX_FILTER_SUB);
                    if (sub != null && sub.length() > 0 && !list.contains(sub)) {
                        GLog.i(TAG, "[Filter_List] add:" + sub);
                        list.add(sub);
                    }
                }
            }
            // Replaces the whole cached array, which becomes an empty array when no row matches.
            mFilter = list.toArray(new String[] {});
        }finally{
            if (c != null) {
                c.close();
            }
            mLock.readLock().unlock();
        }
    }

    /**
     * Returns the cached array itself. It stays null until setSubFilterList has run.
     */
    public String[] getSubFilterList() {
        return mFilter;
    }

    /**
     * Builds a new array on each call. Its order is the one the COLUMN_INDEX_* constants rely on.
     */
    public String[] getColumns() {
        return new String[] {
                COLUMN_ID,
                COLUMN_FILTER,
                COLUMN_DATE,
                COLUMN_BLOB,
                COLUMN_JSON,
                COLUMN_FILTER_SUB,
                COLUMN_KEY};
    }

    /**
     * The cursor must be built with getColumns. It is left on its last row and is not closed here.
     */
    public void logRecord(Cursor c) {
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);
            GLog.i(TAG, ("[RECORD] |" + c.getInt(COLUMN_INDEX_ID) + "|" + c.getString(COLUMN_INDEX_FILTER)
                    + "|" + c.getString(COLUMN_INDEX_DATE) + "|" + c.getBlob(COLUMN_INDEX_BLOB).length + "|"
                    + c.getString(COLUMN_INDEX_JSON) + "|" + c.getString(COLUMN_INDEX_FILTER_SUB) + "|" + c.getString(COLUMN_INDEX_KEY) + "|"));
        }
    }

    /**
     * Because of "if not exists", this does nothing while the table is present. It brings the
     * table back after dropTable.
     */
    public void createTable() {
        try{
            mLock.writeLock().lock();
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.execSQL(mCreateTableQuery);
        }finally{
            mLock.writeLock().unlock();
        }
    }

    /**
     * Queries and writes against the table fail after this call until createTable runs.
     */
    public void dropTable() {
        try{
            mLock.writeLock().lock();
            mDbHelper.getWritableDatabase().execSQL("drop table if exists " + TABLE_NAME + ";");
        }finally{
            mLock.writeLock().unlock();
        }
    }

}
