/*
 * Opens and closes the step database for the DAO subclasses, creating the calorie and saozong
 * tables the first time the file is made. A subclass must call startReadableDatabase or
 * startWritableDatabase before it touches db, and closeDatabase afterwards. When a transaction was
 * requested, closeDatabase marks it successful and ends it before closing the helper, so every
 * write made between the two calls is committed together. Only the transaction flag is reset on
 * close; db still refers to the closed database until the next start call.
 */
package com.garlavan.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 计步数据库(calorie表:每天一行；saozong表:每步一行)的打开与关闭
 */
public abstract class BaseDao {

	private static final String DB_NAME = "garlavan.db";

	private SQLiteOpenHelper mHelper;

	protected SQLiteDatabase db;

	private boolean mTransaction = false;

	public BaseDao(Context context) {
		mHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE calorie (id INTEGER PRIMARY KEY AUTOINCREMENT, create_time TEXT, frequency INTEGER, calorie REAL, distance REAL)");
				db.execSQL("CREATE TABLE saozong (id INTEGER PRIMARY KEY AUTOINCREMENT, step INTEGER, create_time TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void startReadableDatabase() {
		db = mHelper.getReadableDatabase();
	}

	/**
	 * @param transaction 是否开启事务(closeDatabase时提交)
	 */
	public void startWritableDatabase(boolean transaction) {
		db = mHelper.getWritableDatabase();
		mTransaction = transaction;
		if (transaction) {
			db.beginTransaction();
		}
	}

	public void closeDatabase() {
		if (mTransaction) {
			db.setTransactionSuccessful();
			db.endTransaction();
			mTransaction = false;
		}
		mHelper.close();
	}
}
