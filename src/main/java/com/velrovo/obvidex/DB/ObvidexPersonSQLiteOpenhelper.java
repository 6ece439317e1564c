/*
 * Builds obvidex.db through SQLiteOpenHelper, which runs onCreate only when the database file does
 * not exist yet, so user_info is created once per install.
 */
package com.velrovo.obvidex.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velrovo.obvidex.Log.Log;

/**
 * Opens obvidex.db and creates the user_info table; every column, including password, is stored as
 * varchar text.
 */
public class ObvidexPersonSQLiteOpenhelper extends SQLiteOpenHelper {
	private String tableSql = "create table user_info(e_mail varchar(20),user_head_path varchar(20),phone_num varchar(20),password varchar(256),nick_name varchar(20),gender varchar(20),qq varchar(20),isFirst varchar(20),user_id varchar(20))";
	private static final String DATA_BASE_NAME = "obvidex.db";
	/**
	 * This schema version is handed to SQLiteOpenHelper; raising it makes onUpgrade run on an
	 * existing database instead of onCreate.
	 */
	private static final int VERSION = 1;

	public ObvidexPersonSQLiteOpenhelper(Context context) {
		super(context, DATA_BASE_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e("ObvidexPersonSQLiteOpenhelper.onCreate()执行");
		// The statement has no "if not exists" clause, so it relies on onCreate running only for a
		// brand-new database.
		db.execSQL(tableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
