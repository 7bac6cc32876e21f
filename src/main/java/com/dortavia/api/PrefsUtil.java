/*
 * Stores and reads string values in one private SharedPreferences file. putValue writes with
 * apply, so reads in this process see the new value at once while the disk write happens later.
 */
package com.dortavia.api;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

	static final String PREFS_NAME = "oupai";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void putValue(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static String getValue(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}
}
