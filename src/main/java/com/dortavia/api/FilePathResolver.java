/*
 * Turns a Uri into a path string. A null Uri gives an empty string. A content Uri is looked up for
 * its _data column and falls back to the Uri's text. A file Uri gives its path, and any other Uri
 * gives its full text.
 */
package com.dortavia.api;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

public class FilePathResolver {

	public static String resolvePath(Activity activity, Uri uri) {
		if (uri == null)
			return "";
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = activity.getContentResolver().query(uri,
					new String[] { "_data" }, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst() && cursor.getString(0) != null)
						return cursor.getString(0);
				} finally {
					cursor.close();
				}
			}
			return uri.toString();
		}
		return "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
	}
}
