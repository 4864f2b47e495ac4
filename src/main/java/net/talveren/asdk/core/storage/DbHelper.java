/*
 * Wraps SQLite open, create and upgrade for one table whose schema is the CREATE statement it is
 * given.
 */
package net.talveren.asdk.core.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database of one table, created with the query it is given.
 */
public class DbHelper extends SQLiteOpenHelper {

	private String mTableName;
	private String mCreateTableQuery;

	public DbHelper(Context context, String dbName, int version, String tableName, String createTableQuery) {
		super(context, dbName, null, version);
		mTableName = tableName;
		mCreateTableQuery = createTableQuery;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not yet exist.
		db.execSQL(mCreateTableQuery);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// On a version raise the table and all its rows are dropped, then recreated empty.
		db.execSQL("drop table if exists " + mTableName + ";");
		onCreate(db);
	}
}
