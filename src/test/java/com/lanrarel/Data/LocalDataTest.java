/*
 * Tests LocalData and DataHandler on the app database under Robolectric. Each test calls
 * LocalData.init first. AppTest clears the DataHelper singleton, so every test opens a fresh
 * database. The tests cover saved accounts, the last album, the save-password choice, upload and
 * cache records, folder size and free space, and the raw table helpers.
 */
package com.lanrarel.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;

import com.lanrarel.AppTest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

public class LocalDataTest extends AppTest {
	@Test
	public void accountsNewestFirstOneRowAUserTheLastAlbumAndTheSavePasswordChoice() {
		LocalData.init(context());
		LocalData.saveLogininfo("a", "1", "c1", context());
		LocalData.saveLogininfo("b", "2", "c2", context());
		// Saving "a" again replaces its row instead of adding one: there are 2 accounts, "a" comes
		// first with password "3", and the current cookie is c3.
		LocalData.saveLogininfo("a", "3", "c3", context());
		List<Logininfo> all = new ArrayList<Logininfo>();
		assertEquals(2, LocalData.getAllLogininfo(context(), all));
		assertEquals("a", all.get(0).getUsername());
		assertEquals("3", all.get(0).getPassword());
		assertEquals("b", all.get(1).getUsername());
		assertEquals("c3", LocalData.getLogininfo(context()).getCookie());

		LocalData.saveLastAlbum("7", "x");
		LocalData.saveLastAlbum("9", "y");
		assertEquals("9", LocalData.getLastAlbum().getaid());
		assertEquals("y", LocalData.getLastAlbum().getaname());
		// Only the newest album is kept; no row for aid 7 remains.
		assertFalse(DataHandler.isValueExits(context(), "aid='7'", "album"));

		LocalData.saveCheckSavapwd("Y");
		assertTrue(LocalData.getCheckSavapwd());
		LocalData.saveCheckSavapwd("N");
		LocalData.saveCheckSavapwd("N");
		assertFalse(LocalData.getCheckSavapwd());
		// Saving "N" twice still leaves a single savapwd row, and the account rows are untouched.
		assertEquals(1, DataHandler.select(context(), "savapwd", null, null, null, null, null, null, null).getCount());
		assertEquals(2, LocalData.getAllLogininfo(context(), all));
	}

	@Test
	public void uploadAndCacheRecordsCacheSizeClearingAndFreeSpace() throws Exception {
		LocalData.init(context());
		// An md5 has no upload record until saveUploadinfo stores one.
		assertFalse(LocalData.getUploadinfo("m1", "f", context()));
		LocalData.saveUploadinfo("m1", "ftp1", "3", context());
		assertTrue(LocalData.getUploadinfo("m1", "f", context()));

		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		File cached = LocalData.getCacheFile(bitmap, "m2", context());
		assertEquals(new File(LocalData.absoluteCachePath, "m2"), cached);
		assertTrue(cached.length() > 0);
		// A null bitmap returns the existing cache file for that md5. After the file is deleted, a
		// new write recreates it while the cache table keeps one row.
		assertEquals(cached, LocalData.getCacheFile(null, "m2", context()));
		cached.delete();
		assertTrue(LocalData.getCacheFile(bitmap, "m2", context()).length() > 0);
		assertEquals(1, DataHandler.select(context(), "cache", null, "md5=?", new String[] { "m2" }, null, null, null, null).getCount());

		LocalData.getCacheFile(bitmap, "m3", context());
		long size = LocalData.checkFloderSize(context(), LocalData.absoluteCachePath);
		// m2 and m3 come from the same bitmap, so they have equal length and the folder totals
		// twice one file.
		assertEquals(cached.length() * 2, size);
		LocalData.ClearLocalData();
		assertEquals(0, LocalData.checkFloderSize(context(), LocalData.absoluteCachePath));
		// The StatFs values are 100 blocks, 20 free and 10 available. The expected 10 × 4096 means
		// only available blocks are counted, at a 4096-byte block size.
		ShadowStatFs.registerStats(Environment.getRootDirectory(), 100, 20, 10);
		assertEquals(10L * 4096, LocalData.checkAccessSpaceSize(context()));
	}

	@Test
	public void dataHandlerHelpersAndTheirRefusalOfAMissingTable() {
		LocalData.init(context());
		// insert takes a raw value list; the first column gets null.
		DataHandler.insert(context(), "upload", "null,'m4','f4'");
		assertTrue(DataHandler.isValueExits(context(), "md5='m4'", "upload"));
		ContentValues values = new ContentValues();
		values.put("ftp", "f5");
		DataHandler.update(context(), "upload", values, "md5=?", new String[] { "m4" });
		Cursor row = DataHandler.select(context(), "upload", new String[] { "ftp" }, "md5=?", new String[] { "m4" }, null, null, null, null);
		// getString is read without moveToFirst, so select is expected to return a cursor already
		// on its first row.
		assertEquals("f5", row.getString(0));
		DataHandler.delete(context(), "upload", "md5=?", new String[] { "m4" });
		assertFalse(DataHandler.isValueExits(context(), "md5='m4'", "upload"));
		try {
			DataHandler.insert(context(), "nosuch", "1");
			// This AssertionError is not caught by the IllegalStateException handler, so it fails
			// the test if the insert succeeds.
			throw new AssertionError("a missing table was accepted");
		} catch (IllegalStateException expected) {
		}
	}
}
