package com.lanrarel.Util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * The file behind a photo's URI: file: URIs name it directly, content: URIs of the media store
 * give its display name and data path.
 */
public class UriUtil {

	public static String extractFilenameFromUri(Uri uri, Activity act) {
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			String name = queryColumn(uri, act, MediaStore.MediaColumns.DISPLAY_NAME);
			if (name != null) {
				return name;
			}
			File file = getFileFromUri(uri, act);
			return file != null ? file.getName() : uri.getLastPathSegment();
		}
		return uri.getLastPathSegment();
	}

	/** The extension after the last dot of the file name, or "" when it has none. */
	public static String getFileExtFromUri(Uri uri, Activity act) {
		String name = extractFilenameFromUri(uri, act);
		if (name == null || name.lastIndexOf('.') < 0) {
			return "";
		}
		return name.substring(name.lastIndexOf('.') + 1);
	}

	public static File getFileFromUri(Uri uri, Activity act) {
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			String path = queryColumn(uri, act, MediaStore.MediaColumns.DATA);
			return path != null ? new File(path) : null;
		}
		return uri.getPath() != null ? new File(uri.getPath()) : null;
	}

	private static String queryColumn(Uri uri, Activity act, String column) {
		Cursor cursor = act.getContentResolver().query(uri, new String[] { column }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
