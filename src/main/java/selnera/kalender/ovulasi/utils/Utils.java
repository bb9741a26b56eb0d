/*
 * Wraps the app's private SharedPreferences file, named after the package, in typed get and put
 * pairs whose defaults differ by pair: empty string, true, false, 0 and "not_rated". Writes use
 * apply, so a get that follows in the same process already sees the new value.
 */
package selnera.kalender.ovulasi.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's SharedPreferences under the callers' keys, and a plain alert.
 */
public class Utils {

	/**
	 * Every getter and setter goes through this one file. The pair used only decides the value
	 * type and the default, so a key is shared by any pair that names it.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE);
	}

	public static String getAppInstallId(Context context, String key) {
		// The default is returned only while the key is unset, so a stored id comes back unchanged
		// on each later call.
		return prefs(context).getString(key, "");
	}

	public static void putAppInstallId(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	/** True until the first start has stored false. */
	public static boolean getFirstTime(Context context, String key) {
		return prefs(context).getBoolean(key, true);
	}

	public static void putFirstTime(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static boolean getSecondTime(Context context, String key) {
		// Unlike getFirstTime, an unset key reads as false here.
		return prefs(context).getBoolean(key, false);
	}

	public static void putSecondTime(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static long getLong(Context context, String key) {
		// An unset key reads as 0, the epoch, so now minus it equals the whole current time in
		// milliseconds.
		return prefs(context).getLong(key, 0);
	}

	public static void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).apply();
	}

	/** "not_rated" until the user says yes to the rating dialog. */
	public static String getSuccessfullyRated(Context context, String key) {
		return prefs(context).getString(key, "not_rated");
	}

	public static void putSuccessfullyRated(Context context, String key,
			String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static void showAlertMessage(Context context, int icon,
			String title, String message) {
		// The OK button has no listener; AlertDialog dismisses itself on a button click, so the
		// dialog just closes.
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title)
				.setMessage(message).setPositiveButton("OK", null).show();
	}
}
