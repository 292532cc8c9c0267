/*
 * Static helpers that run update, delete, query and insert calls against the database opened
 * through the shared DataHelper instance. Each of those four first checks the table name with
 * checkTableNameInDictionary, which consults the shared dictionary map and, when needed,
 * sqlite_master, and throws IllegalStateException when that check returns false. The dictionary
 * and index fields are static and shared by every caller, so a name recorded by one call changes
 * the outcome of all later calls with that name. update, delete and insert close the database
 * after the write, while select leaves it open and returns its cursor.
 */
package com.lanrarel.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Hashtable;

public class DataHandler {

	/**
	 * Maps a running counter to table names that isTableExits reported missing; a name present
	 * here makes checkTableNameInDictionary return false without querying sqlite_master again.
	 */
	public static Hashtable<Integer,String> dictionary = new Hashtable<Integer,String>();
	/**
	 * Next key for dictionary, incremented once per recorded name.
	 */
	public static int index = 0;

	public static void update(Context context, String table, ContentValues values,
			String whereClause, String[] whereArgs) {
		DataHelper dh = DataHelper.initInstance(context);
		SQLiteDatabase db = dh.getWritableDatabase();
		Boolean isTableExits = checkTableNameInDictionary(db, table);
		if(!isTableExits){
			throw new IllegalStateException("Not exits such table !");
		}
		db.update(table, values, whereClause, whereArgs);
		db.close();
	}

	public static void delete(Context context, String table, String whereClause, String[] whereArgs) {
		DataHelper dh = DataHelper.initInstance(context);
		SQLiteDatabase db = dh.getWritableDatabase();
		Boolean isTableExits = checkTableNameInDictionary(db, table);
		if(!isTableExits){
			throw new IllegalStateException("Not exits such table !");
		}
		db.delete(table, whereClause, whereArgs);
		db.close();
	}

	public static Cursor select(Context context, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		DataHelper dh = DataHelper.initInstance(context);
		SQLiteDatabase db = dh.getWritableDatabase();
		Boolean isTableExits = checkTableNameInDictionary(db, table);
		if(!isTableExits){
			throw new IllegalStateException("Not exits such table !");
		}
		Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having,
				orderBy, limit);
		// The cursor is returned open and positioned on its first row; on an empty result
		// moveToFirst returns false but the cursor is returned anyway, so callers must check the
		// count before reading and close the cursor themselves.
		cursor.moveToFirst();
		return cursor;
	}

	public static void insert(Context context, String table, String data) {
		DataHelper dh = DataHelper.initInstance(context);
		SQLiteDatabase db = dh.getWritableDatabase();
		Boolean isTableExits = checkTableNameInDictionary(db, table);
		if(!isTableExits){
			throw new IllegalStateException("Not exits such table !");
		}
		// data is placed as-is inside the parentheses, so it must already be a comma-separated
		// list of SQL literals in the table's column order, e.g. for cache (id, md5, localpath)
		// something like null,'m','p'.
		String sql = "insert into " + table + " values(" + data + ")";
		db.execSQL(sql);
		db.close();
	}
	
	private static Boolean checkTableNameInDictionary(SQLiteDatabase db, String table){
		Boolean result = false;
		// Hashtable.contains searches values, not keys, so this asks whether the name was recorded
		// as missing by an earlier call.
		if (dictionary.contains(table)) {
			result = false;
		} else {
			result = isTableExits(db, table);
			if (!result) {
				// Only names that fail the sqlite_master check are recorded; a name that exists is
				// looked up again on every call.
				dictionary.put(index++, table);
			}
		}
		return result;
	}
	
	public static Boolean isValueExits(Context context, String where, String table){
		Boolean exits = false;
		DataHelper dh = DataHelper.initInstance(context);
		SQLiteDatabase db = dh.getWritableDatabase();
		
		String sql;
		// where is appended verbatim after WHERE, e.g. where "aid='7'" with table "album" gives
		// select * from album where aid='7'; a null where selects every row.
		if (where != null)
			sql = "select * from " + table + " where " + where;
		else
			sql = "select * from " + table;
		Cursor cursor = db.rawQuery(sql, null);
		// Any single matching row is enough; the rows themselves are never read.
		if (cursor.getCount() >= 1)
			exits = true;
		cursor.close();
		db.close();
		
		return exits;
	}
	
	/** 
	 * 判断某张表是否存在 
	 * @param db 数据库
	 * @param tablename 表名 
	 * @return 
	 */ 
	public static boolean isTableExits(SQLiteDatabase db, String tablename){ 
	    boolean result = false; 
	    // Counts sqlite_master rows of type table with the given name, passed as a bound argument;
	    // count(*) always yields one row, so the cursor has a value at column 0, and 0 means the
	    // table is absent.
	    String str="select count(*) from sqlite_master where type='table' and name=?"; 
	    Cursor c = db.rawQuery(str, new String[] { String.valueOf(tablename) });
	    c.moveToFirst(); 
	    int xcount = c.getInt(0); 
	    if(xcount!=0){ 
	        result = true; 
	    }else{ 
	        result = false; 
	    } 
	    c.close();
	    return result; 
	} 
}
