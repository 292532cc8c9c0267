/*
 * Opens the app's SQLite database file through one process-wide helper and defines its schema.
 * initInstance creates the helper on its first call and returns that same one afterwards;
 * getInstance returns null until that has happened. onCreate builds five tables, each with an
 * autoincrement integer id, when the file is first created; onUpgrade drops all five and rebuilds
 * them, so stored rows are lost whenever DATABASE_VERSION rises.
 */
package com.lanrarel.Data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "db.wolephoto";
	public static final String LOGIN_TABLE = "login";
	public static final int DATABASE_VERSION = 1;
	
	/**
	 * Single shared helper; stays null until initInstance runs.
	 */
	private static DataHelper __instance = null;

	private DataHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	public static DataHelper getInstance() {
        return __instance;
    }
	
	public static DataHelper initInstance(Context context)
    {
        // Only the first caller's Context is used; later calls return the existing helper and
        // ignore their argument.
        if (__instance == null)
           __instance = new DataHelper(context);
        return __instance;      
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 缓存文件
		db.execSQL("CREATE TABLE 'cache' (id integer primary key autoincrement, md5 text, localpath text);");
		// 登陆信息
		db.execSQL("CREATE TABLE '" + LOGIN_TABLE + "' (id integer primary key autoincrement, username text, password text, cookie text);");
		// 上传信息
		db.execSQL("CREATE TABLE 'upload' (id integer primary key autoincrement, md5 text, ftp text);");
		// 更新信息
		db.execSQL("CREATE TABLE 'updata' (id integer primary key autoincrement, date text);");
		// 文件夹数据
		db.execSQL("CREATE TABLE 'album' (id integer primary key autoincrement, aid text, aname text, aflag text);");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 缓存文件
		db.execSQL("DROP TABLE IF EXISTS " + "cache");
		// 登陆信息
		db.execSQL("DROP TABLE IF EXISTS " + LOGIN_TABLE);
		// 上传信息
		db.execSQL("DROP TABLE IF EXISTS " + "upload");
		// 更新信息
		db.execSQL("DROP TABLE IF EXISTS " + "updata");
		// 文件夹数据
		db.execSQL("DROP TABLE IF EXISTS " + "album");
        // Recreates the tables only after all five drops, so the schema after an upgrade matches a
        // fresh install.
        onCreate(db);

	}

}
