/*
 * Keeps the app's local state in a SQLite database reached through DataHelper, and in two folders
 * on external storage or, when none is mounted, under the app cache directory. init must run
 * first: it creates the six tables if DataHandler reports them missing and sets absoluteCachePath
 * and absoluteUpdatePath, which saveCacheFile and ClearLocalData build on. The database methods
 * each take a writable database from DataHelper.getInstance(), run their statements and close it
 * before returning. Cached bitmaps are written as JPEG files named by their md5 and indexed by md5
 * in the cache table, so getCacheFile can hand back an existing file instead of writing again.
 */
package com.lanrarel.Data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class LocalData {

	/**
	 * Relative subfolders that buildCacheFolder appends to the external storage root or, without
	 * mounted storage, to the app cache directory.
	 */
	private static String cachepath = "wole/cachephoto";
	private static String updatePath = "wole/updatephoto";
	/**
	 * Empty until init runs buildCacheFolder; saveCacheFile and ClearLocalData read these, so init
	 * must be called before them.
	 */
	public static String absoluteCachePath = "";
	public static String absoluteUpdatePath = "";

	/**
	 * Sums the lengths of the direct children only, so a subfolder adds just its own File.length()
	 * value and not its contents; a path that is not a directory returns its own length.
	 */
	public static long checkFloderSize(Context context, String Path) {
		long totalSize = 0;
		File file = new File(Path);
		if (file.isDirectory()) {
			File[] fileList = file.listFiles();
			int len = fileList.length;
			for (int i = 0; i < len; i++) {
				totalSize += fileList[i].length();
			}
		} else {
			totalSize = file.length();
		}
		return totalSize;
	}

	/**
	 * Free space is available blocks times block size, both longs, e.g. 1000 blocks of 4096 bytes
	 * gives 4,096,000 bytes; the system root is measured when external storage is not mounted.
	 */
	public static long checkAccessSpaceSize(Context context) {
		File file = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			file = Environment.getExternalStorageDirectory();
		} else {
			file = Environment.getRootDirectory();
		}
		StatFs stat = new StatFs(file.getAbsolutePath());
		long blockSize = stat.getBlockSize();
		long availaBlock = stat.getAvailableBlocks();
		long AvailableSpare = availaBlock * blockSize;

		return AvailableSpare;

	}

	/**
	 * Must precede every other database call here, because buildTable is where
	 * DataHelper.initInstance(context) is called, while the other methods only use getInstance().
	 */
	public static void init(Context context) {

		buildTable(context);
		buildCacheFolder(context);
	}

	/**
	 * Each table is created only when DataHandler says it is missing, so calling init again keeps
	 * existing tables and their rows.
	 */
	private static void buildTable(Context context) {

		// Each check opens the database through initInstance(context), and each CREATE closes its
		// handle afterwards, so the next check works on a freshly obtained one.
		boolean i = DataHandler.isTableExits(
				DataHelper.initInstance(context).getWritableDatabase(), "cache");
		if (!i) {
			SQLiteDatabase sqliteDB = DataHelper.getInstance()
					.getWritableDatabase();
			sqliteDB.execSQL("CREATE TABLE 'cache' (id integer primary key autoincrement, md5 text, localpath text);");
			sqliteDB.close();
		}
		i = DataHandler.isTableExits(
				DataHelper.initInstance(context).getWritableDatabase(), "login");
		if (!i) {
			SQLiteDatabase sqliteDB = DataHelper.getInstance()
					.getWritableDatabase();
			sqliteDB.execSQL("CREATE TABLE 'login' (id integer primary key autoincrement, username text, password text, cookie text);");
			sqliteDB.close();
		}
		i = DataHandler.isTableExits(
				DataHelper.initInstance(context).getWritableDatabase(),
				"upload");
		if (!i) {
			SQLiteDatabase sqliteDB = DataHelper.getInstance()
					.getWritableDatabase();
			sqliteDB.execSQL("CREATE TABLE 'upload' (id integer primary key autoincrement, md5 text, ftp text);");
			sqliteDB.close();
		}
		i = DataHandler.isTableExits(
				DataHelper.initInstance(context).getWritableDatabase(),
				"updata");
		if (!i) {
			SQLiteDatabase sqliteDB = DataHelper.getInstance()
					.getWritableDatabase();
			sqliteDB.execSQL("CREATE TABLE 'updata' (id integer primary key autoincrement, date text);");
			sqliteDB.close();
		}
		i = DataHandler.isTableExits(
				DataHelper.initInstance(context).getWritableDatabase(), "album");
		if (!i) {
			SQLiteDatabase sqliteDB = DataHelper.getInstance().getWritableDatabase();
			sqliteDB.execSQL("CREATE TABLE 'album' (id integer primary key autoincrement, aid text, aname text, aflag text);");
			sqliteDB.close();
		}
		i = DataHandler.isTableExits(
				DataHelper.initInstance(context).getWritableDatabase(), "savapwd");
		if (!i) {
			SQLiteDatabase sqliteDB = DataHelper.getInstance().getWritableDatabase();
			// The column name check is quoted because CHECK is an SQL keyword; the reads below
			// look it up by that same name.
			sqliteDB.execSQL("CREATE TABLE 'savapwd' (id integer primary key autoincrement, 'check' text);");
			sqliteDB.close();
		}

	}

	/**
	 * mkdirs also creates missing parent folders; a failed mkdirs is only logged, and the static
	 * paths are stored whether or not the folders exist.
	 */
	private static void buildCacheFolder(Context context) {
		File cacheFolder;
		File updateFloder;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File sdCard = Environment.getExternalStorageDirectory();
			cacheFolder = new File(sdCard.getAbsolutePath() + "/" + cachepath);
			updateFloder = new File(sdCard.getAbsoluteFile() + "/" + updatePath);
		} else {
			File cache = context.getCacheDir();
			cacheFolder = new File(cache.getAbsolutePath() + "/" + cachepath);
			updateFloder = new File(cache.getAbsoluteFile() + "/" + updatePath);
		}
		if (!cacheFolder.exists() || !cacheFolder.isDirectory()) {
			boolean sucess = cacheFolder.mkdirs();
			if (!sucess) {
				Log.w("cache", "Unable to create webviewCache directory");
			}
		}
		if (!updateFloder.exists() || !updateFloder.isDirectory()) {
			boolean sucess = updateFloder.mkdirs();
			if (!sucess) {
				Log.w("cache", "Unable to create update directory");
			}
		}
		absoluteCachePath = cacheFolder.getAbsolutePath();
		absoluteUpdatePath = updateFloder.getAbsolutePath();
		Log.e("absoluteCachePath---------", absoluteCachePath);
		Log.e("absoluteUpdatePath---------", absoluteUpdatePath);

	}

	/**
	 * Reuses the first cache row for strMd5 when its file still exists, otherwise writes newBitmap
	 * through saveCacheFile. The result is null when no usable cached file exists and newBitmap is
	 * null.
	 */
	public static File getCacheFile(Bitmap newBitmap, String strMd5,
			Context context) throws IOException {

		File file = null;
		String sql = "select localpath from cache where md5=?";

		SQLiteDatabase sqliteDB = DataHelper.getInstance()
				.getWritableDatabase();
		Cursor cursor = sqliteDB.rawQuery(sql, new String[] { strMd5 });

		Log.e("getCacheFile--count", "" + cursor.getCount());

		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			String lp = cursor.getString(0);
			file = new File(lp);
			// the cached file was removed from disk: drop the stale row and re-save
			if (!file.exists()) {
				sqliteDB.delete("cache", "md5=?", new String[] { strMd5 });
				file = saveCacheFile(newBitmap, strMd5, context);
			}
		} else {
			file = saveCacheFile(newBitmap, strMd5, context);
		}
		cursor.close();
		sqliteDB.close();
		return file;

	}

	/**
	 * Returns true only when the first upload row for strMd5 has a non-null, non-empty ftp value;
	 * no row gives false.
	 */
	public static boolean getUploadinfo(String strMd5, String strFtp,
			Context context) {

		boolean bflag = false;
		String sql = "select * from upload where md5=?";

		SQLiteDatabase sqliteDB = DataHelper.getInstance().getWritableDatabase();
		Cursor cursor = sqliteDB.rawQuery(sql, new String[] { strMd5 });

		Log.e("getUploadinfo--count", "" + cursor.getCount());

		if (cursor.getCount() != 0) {

			cursor.moveToFirst();
			String fp = cursor.getString(cursor.getColumnIndex("ftp"));
			if (null != fp && fp.length() != 0) {
				bflag = true;
			}
		}
		cursor.close();
		sqliteDB.close();
		return bflag;

	}

	/**
	 * True only when the first savapwd row's check value equals "Y" ignoring case; an empty table
	 * gives false.
	 */
	public static boolean getCheckSavapwd() {
		boolean bflag = false;
		String sql = "select * from savapwd";

		SQLiteDatabase sqliteDB = DataHelper.getInstance().getWritableDatabase();
		Cursor cursor = sqliteDB.rawQuery(sql, null);

		Log.e("getCheckSavapwd------------count", "" + cursor.getCount());

		if (cursor.getCount() != 0) {

			cursor.moveToFirst();
			String check = cursor.getString(cursor.getColumnIndex("check"));
			if (check.equalsIgnoreCase("Y")) {
				bflag = true;
			}
		}
		cursor.close();
		sqliteDB.close();

		return bflag;
	}

	/**
	 * If the first row already holds check (ignoring case) nothing is written; if it differs, that
	 * row is deleted by id and check inserted; an empty table just gets the insert. check must not
	 * be null, since equalsIgnoreCase is called on it.
	 */
	public static void saveCheckSavapwd(String check) {
		String strid = "";
		String sql = "select * from savapwd";

		SQLiteDatabase sqliteDB = DataHelper.getInstance()
				.getWritableDatabase();
		Cursor cursor = sqliteDB.rawQuery(sql, null);

		Log.e("saveCheckSavapwd----------------getCount", cursor.getCount()
				+ "");

		if (cursor.getCount() != 0) {

			cursor.moveToFirst();
			String checks = cursor.getString(cursor.getColumnIndex("check"));
			if (check.equalsIgnoreCase(checks)) {

			} else {

				strid = cursor.getString(0);
				sqliteDB.execSQL("delete from savapwd where id=?",
						new Object[] { strid });

				String strSql = "insert into savapwd values(null,?)";

				sqliteDB.execSQL(strSql, new Object[] { check });
			}
		} else {
			String strSql = "insert into savapwd values(null,?)";

			sqliteDB.execSQL(strSql, new Object[] { check });
		}
		cursor.close();
		sqliteDB.close();

	}

	/**
	 * Builds an Albuminfo from the first album row with aflag=1, or returns null when there is
	 * none.
	 */
	public static Albuminfo getLastAlbum() {
		Albuminfo ainfo = null;
		String sql = "select * from album where aflag=1";

		SQLiteDatabase sqliteDB = DataHelper.getInstance()
				.getWritableDatabase();
		Cursor cursor = sqliteDB.rawQuery(sql, null);

		Log.e("getLastAlbum------------count", "" + cursor.getCount());

		if (cursor.getCount() != 0) {

			cursor.moveToFirst();
			String aid = cursor.getString(cursor.getColumnIndex("aid"));
			String aname = cursor.getString(cursor.getColumnIndex("aname"));
			String aflag = cursor.getString(cursor.getColumnIndex("aflag"));
			ainfo = new Albuminfo(aid, aname, aflag);
			Log.e("getLastAlbum---", aid + " " + aname + " " +ainfo);
		}
		cursor.close();
		sqliteDB.close();

		return ainfo;
	}

	public static void saveLastAlbum(String straid, String straname) {
		String strid = "";
		String sql = "select * from album where aflag=1";

		SQLiteDatabase sqliteDB = DataHelper.getInstance()
				.getWritableDatabase();
		Cursor cursor = sqliteDB.rawQuery(sql, null);

		Log.e("saveLastAlbum----------------getCount", cursor.getCount() + "");

		// only one album is kept flagged as the last one
		if (cursor.getCount() != 0) {
			// Walks the flagged rows from last to first and deletes every album row sharing each
			// row's aid, including any unflagged rows with that aid.
			cursor.moveToLast();
			do {

				strid = cursor.getString(cursor.getColumnIndex("aid"));
				sqliteDB.execSQL("delete from album where aid=?",
						new Object[] { strid });
			} while (cursor.moveToPrevious());
		}

		// The new row is always inserted flagged '1', also when the table was empty, so
		// getLastAlbum finds it next time.
		sqliteDB.execSQL("insert into album values(null,?,?,'1')",
				new Object[] { straid, straname });

		cursor.close();
		sqliteDB.close();

	}

	/**
	 * Returns true when updata held any row, but deletes the first row while reading it, so with
	 * one stored date a second call returns false.
	 */
	public static boolean getUpdatainfo() {
		boolean bflag = false;
		String sql = "select * from updata";

		SQLiteDatabase sqliteDB = DataHelper.getInstance()
				.getWritableDatabase();
		Cursor cursor = sqliteDB.rawQuery(sql, null);

		Log.e("getUpdatainfo------------count", "" + cursor.getCount());

		if (cursor.getCount() != 0) {

			cursor.moveToFirst();
			String strid = cursor.getString(0);
			sqliteDB.execSQL("delete from updata where id='" + strid + "'");
			cursor.moveToNext();
			bflag = true;

		}
		cursor.close();
		sqliteDB.close();

		return bflag;
	}

	/**
	 * Removes only the first updata row; saveUpdatainfo calls this before inserting, so with at
	 * most one row stored the table ends up holding just the newest date.
	 */
	public static void delUpdatainfo() {
		String strid = "";
		String sql = "select id from updata";

		SQLiteDatabase sqliteDB = DataHelper.getInstance()
				.getWritableDatabase();
		Cursor cursor = sqliteDB.rawQuery(sql, null);

		Log.e("delUpdatainfo----------------getCount", cursor.getCount() + "");

		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			strid = cursor.getString(0);
			sqliteDB.execSQL("delete from updata where id='" + strid + "'");
			cursor.moveToNext();

		}
		cursor.close();
		sqliteDB.close();

	}

	public static void saveUpdatainfo(String strDate) {
		delUpdatainfo();
		// delUpdatainfo closed its own handle, so a fresh one is fetched here for the insert.
		SQLiteDatabase sqliteDB = DataHelper.getInstance().getWritableDatabase();
		String strSql = "insert into updata values(null,?)";
		sqliteDB.execSQL(strSql, new Object[] { strDate });
		sqliteDB.close();

	}

	/**
	 * Appends a new upload row on every call without looking for an existing md5; only strMd5 and
	 * strFtp are stored.
	 */
	public static void saveUploadinfo(String strMd5, String strFtp,
			String strAlbumid, Context context) {

		SQLiteDatabase sqliteDB = DataHelper.getInstance()
				.getWritableDatabase();
		String strSql = "insert into upload values(null,?,?)";

		sqliteDB.execSQL(strSql, new Object[] { strMd5, strFtp });
		sqliteDB.close();

	}

	public static void saveLogininfo(String strUsername, String strPassword,
			String strCookie, Context context) {

		String strid = "";
		String sql = "select id from login where username=?";

		SQLiteDatabase sqliteDB = DataHelper.getInstance()
				.getWritableDatabase();
		Cursor cursor = sqliteDB.rawQuery(sql, new String[] { strUsername });

		Log.e("saveLogininfo----------------getCount", cursor.getCount() + "");

		// replace any earlier entry of the same user
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			strid = cursor.getString(0);
			sqliteDB.execSQL("delete from login where id=?",
					new Object[] { strid });
		}
		// The cursor is closed before the insert while the same database handle stays open and is
		// reused for it; only the first earlier row of this username was deleted above.
		cursor.close();

		String strSql = "insert into login values(null,?,?,?)";

		sqliteDB.execSQL(strSql, new Object[] { strUsername, strPassword,
				strCookie });
		sqliteDB.close();

	}

	/**
	 * Returns null when the login table is empty.
	 */
	public static Logininfo getLogininfo(Context context) {
		Logininfo logininfo = null;
		String sql = "select * from login";

		SQLiteDatabase sqliteDB = DataHelper.getInstance()
				.getWritableDatabase();
		Cursor cursor = sqliteDB.rawQuery(sql, null);

		Log.e("getLogininfo--count", "" + cursor.getCount());

		// the most recently saved login is the last row
		if (cursor.getCount() != 0) {

			cursor.moveToLast();
			String strUsername = cursor.getString(cursor
					.getColumnIndex("username"));
			String strPassword = cursor.getString(cursor
					.getColumnIndex("password"));
			String strCookie = cursor.getString(cursor.getColumnIndex("cookie"));
			Log.e("getLogininfo---", "" + strUsername);
			logininfo = new Logininfo(strUsername, strPassword, strCookie);
		}
		cursor.close();
		sqliteDB.close();

		return logininfo;

	}

	/**
	 * Clears the caller's list first, so whatever it held is lost, then fills it and returns how
	 * many logins were added, 0 for an empty table.
	 */
	public static int getAllLogininfo(Context context,
			List<Logininfo> listLogininfo) {
		listLogininfo.clear();
		String sql = "select * from login";
		SQLiteDatabase sqliteDB = DataHelper.getInstance()
				.getWritableDatabase();
		Cursor cursor = sqliteDB.rawQuery(sql, null);
		Log.e("getLogininfo--count", "" + cursor.getCount());

		// newest first
		if (cursor.getCount() != 0) {

			cursor.moveToLast();
			do {
				String strUsername = cursor.getString(cursor
						.getColumnIndex("username"));
				String strPassword = cursor.getString(cursor
						.getColumnIndex("password"));
				String strCookie = cursor.getString(cursor
						.getColumnIndex("cookie"));
				Logininfo logininfo = new Logininfo(strUsername, strPassword,
						strCookie);
				Log.e("getAllLogininfo---strUsername", "" + strUsername);
				listLogininfo.add(logininfo);
			} while (cursor.moveToPrevious());
		}
		cursor.close();
		sqliteDB.close();

		return listLogininfo.size();
	}

	/**
	 * Writes the bitmap as JPEG at quality 80 to a file named strMd5 in absoluteCachePath, then
	 * records md5 and absolute path in the cache table for getCacheFile.
	 */
	public static File saveCacheFile(Bitmap newBitmap, String strMd5,
			Context context) throws IOException {

		File file = null;
		file = new File(absoluteCachePath + "/" + strMd5);
		// createNewFile returns false for an existing file, which the FileOutputStream below then
		// overwrites.
		file.createNewFile();
		if (newBitmap != null) {
			FileOutputStream fos = new FileOutputStream(file);
			newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();

			Log.e("saveCacheFile-------------", file.getAbsolutePath());
			SQLiteDatabase sqliteDB = DataHelper.getInstance()
					.getWritableDatabase();
			String strSql = "insert into cache values(null,?,?)";
			sqliteDB.execSQL(strSql, new Object[] { strMd5,
					file.getAbsolutePath() });
			sqliteDB.close();
			Log.e("saveCacheFile", file.getPath() + " " + file.length());

		} else {
			// With a null bitmap no row is added and null is returned, although createNewFile has
			// already left an empty file on disk.
			file = null;
		}

		return file;
	}

	/**
	 * Empties a folder recursively: each subfolder's contents are deleted before the subfolder
	 * itself, since File.delete fails on a non-empty directory; the folder passed in is kept.
	 */
	private static void DeleteFolder(File file) {

		File[] arrayFile = file.listFiles();

		int size = arrayFile.length;
		for (int i = 0; i < size; i++) {
			if (arrayFile[i].isDirectory()) {
				DeleteFolder(arrayFile[i]);
			}
			arrayFile[i].delete();
		}
	}

	/**
	 * Deletes the cached files but keeps the folder and the cache table rows; getCacheFile later
	 * finds a row whose file is gone, drops it and saves again.
	 */
	public static void ClearLocalData() {
		File fileCache = new File(absoluteCachePath);
		if (fileCache.exists() && fileCache.isDirectory()) {
			DeleteFolder(fileCache);
		}
	}

}
