/*
 * Reads values from the app's default SharedPreferences, the same store that AppTestBase writes
 * its settings to.
 */
package net.milavio.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings: USER_NM, USER_CD, WORK_PORT, BARCODE_KEYSTROKE and the server address keys
 * that MobizHttpRequest reads.
 */
public class MobizPrefUtils {

	private SharedPreferences prefs;

	public MobizPrefUtils(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getString(String key, String defValue) {
		// defValue is returned only when the key is absent. A key stored with a different type
		// throws ClassCastException.
		return prefs.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}
}
