/*
 * Stores and reads simple values in one app-private preferences file, so every key used anywhere
 * in the app lands in the same store. Each put method opens that file, edits one key and passes
 * the editor to apply, which chooses the write call by platform level. Each get method returns the
 * caller's default when the context is null, the key is empty or the key is absent.
 */
package calnoren.niustore.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

/**
 * 共享参数
 */
public class SharedPreferenceUtil {
	// 文件名
	private static final String FILE_NAME = "calnoren_config";

	/**
	 * 推广查询最后一次请求的时间
	 */
	public static final String PROMOTION_QUERY_LAST_TIME = "promotion_query_lasttime";

	/**
	 * 消息查询最后一次请求的时间
	 */
	public static final String MESSAGE_QUERY_LAST_TIME = "message_query_lasttime";

	/**
	 * 登录记录键
	 */
	public static final String KEY_LOGIN_RECORD = "login_info";

	/**
	 * 商品搜索键
	 */
	public static final String KEY_SEARCH_HISTORY = "search_history";

	/**
	 * 登录密码键
	 */
	public static final String KEY_PWD_RECORD = "login_pwd";
	
	/**
	 * On Gingerbread and later this uses apply, which updates the in-memory values at once and
	 * writes the file in the background. Older platforms only have commit, which writes
	 * synchronously on the calling thread.
	 */
	public static void apply(final SharedPreferences.Editor editor) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)

            editor.apply();

        else

            editor.commit();
    }
	
	/**
	 * A null value is dropped, just like a null context or an empty key. Storing null therefore
	 * never clears an existing entry; use remove for that.
	 */
	public static void putString(Context mContext, String key, String value) {
		if (mContext == null || TextUtils.isEmpty(key) || value == null)
			return;
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		apply(editor);

	}

	/**
	 * Expects a non-null context, because the context is used without the check the other methods
	 * make. Removing an absent key leaves the stored values unchanged.
	 */
	public static void remove(Context mContext, String key) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(key);
		apply(editor);
	}

	/**
	 * A null context, an empty key and a key that was never stored all give back defaultValue, so
	 * callers cannot tell these cases apart.
	 */
	public static String getString(Context mContext, String key,
			String defaultValue) {
		if (mContext == null || TextUtils.isEmpty(key))
			return defaultValue;
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				FILE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, defaultValue);
	}

	/**
	 * Keep each key on one type: reading a key with the getter of another type throws
	 * ClassCastException, for example getInt on a key written by putLong.
	 */
	public static void putInt(Context mContext, String key, int value) {
		if (mContext == null || TextUtils.isEmpty(key))
			return;
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		apply(editor);
	}

	public static int getInt(Context mContext, String key, int defaultValue) {
		if (mContext == null || TextUtils.isEmpty(key))
			return defaultValue;
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				FILE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(key, defaultValue);
	}

	public static void putLong(Context mContext, String key, long value) {
		if (mContext == null || TextUtils.isEmpty(key))
			return;
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(key, value);
		apply(editor);
	}

	public static long getLong(Context mContext, String key, long defaultValue) {
		if (mContext == null || TextUtils.isEmpty(key))
			return defaultValue;
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				FILE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getLong(key, defaultValue);
	}

	public static void putBoolean(Context mContext, String key, boolean value) {
		if (mContext == null || TextUtils.isEmpty(key))
			return;
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		apply(editor);
	}

	public static boolean getBoolean(Context mContext, String key,
			boolean defaultValue) {
		if (mContext == null || TextUtils.isEmpty(key))
			return defaultValue;
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				FILE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(key, defaultValue);
	}
	
	public static void putFloat(Context mContext, String key, float value) {
		if (mContext == null || TextUtils.isEmpty(key))
			return;
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putFloat(key, value);
		apply(editor);
	}
	public static float getFloat(Context mContext, String key, float defaultValue) {
		if (mContext == null || TextUtils.isEmpty(key))
			return defaultValue;
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				FILE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getFloat(key, defaultValue);
	}
}
