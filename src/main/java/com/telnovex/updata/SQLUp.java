/*
 * Logs the two version numbers passed on upgrade and leaves the database unchanged.
 */
package com.telnovex.updata;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.tsz.afinal.FinalDb;

/**
 *数据库更新的监听
 * 
 *
 */
public class SQLUp  implements FinalDb.DbUpdateListener{

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		
		 Log.i("arg1", arg1+"");
		 Log.i("arg2", arg2+"");
	}

}
