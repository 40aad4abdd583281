/*
 * On a FinalDb upgrade, logs both version numbers and drops NewsCache_table whatever they are; IF
 * EXISTS keeps a missing table from failing.
 */
package com.telnovex.listener;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.tsz.afinal.FinalDb;

/**
 * 数据库升级时修改的操作
 */
public class SqlUpdataListener implements FinalDb.DbUpdateListener{
	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		Log.i("arg1", arg1+"");
		Log.i("arg2", arg2+"");
		String sql=" DROP TABLE IF EXISTS NewsCache_table";
		db.execSQL(sql);
	}
}
