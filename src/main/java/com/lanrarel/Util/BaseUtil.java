package com.lanrarel.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.net.URLConnection;
import java.util.regex.Pattern;

public class BaseUtil {

	/** Matches an empty text or one of white space only. */
	public static final String BLANK = "\\s*";

	public static boolean isMathch(String pattern, String text) {
		return text != null && Pattern.matches(pattern, text);
	}

	/** True for a non-empty text of decimal digits only. */
	public static boolean isNumeric(String text) {
		return text != null && text.length() > 0 && isMathch("[0-9]+", text);
	}

	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	/**
	 * True as soon as any one network is connected; no connectivity service or no network gives
	 * false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		}
		NetworkInfo[] info = connectivity.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	/** The MIME type that opens a file: an .apk is an installable package. */
	public static String getMIMEType(File file) {
		String name = file.getName().toLowerCase();
		if (name.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		String type = URLConnection.guessContentTypeFromName(name);
		return type != null ? type : "*/*";
	}
}
