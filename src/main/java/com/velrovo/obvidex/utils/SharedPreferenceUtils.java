/*
 * Stores and reads string values by key in the private "user_info" SharedPreferences file. Reads
 * of an absent key return an empty string, so a missing key and a key stored as "" look the same
 * to getSharedPreferencesInfo.
 */
package com.velrovo.obvidex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 操作SharedPreference的工具类
 */
public class SharedPreferenceUtils {

	private Context context;
	//以 user_info 为表名
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public SharedPreferenceUtils(Context context) {
		super();
		this.context = context;
		preferences = this.context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
	}

	/**
	 * 将键值对存进SharePreferences中去
	 * 
	 * @param editorKey
	 * @param editorContent
	 */
	public void putSharedPreferencesInfo(String editorKey, String editorContent) {
		editor = preferences.edit();
		editor.putString(editorKey, editorContent);
		// commit writes synchronously, so the value is saved before this method returns.
		editor.commit();
	}

	/**
	 * 判断某个key所映射的与是否存在或者是否为空
	 * 
	 * @param containKeyString
	 * @return
	 */
	public boolean toCheckStringKeyIsExistOrNot(String containKeyString) {
		// Both tests are needed: after putSharedPreferencesInfo("a", "") the key exists, but the
		// empty value fails the second test and the method returns false.
		if (preferences.contains(containKeyString)
				&& !preferences.getString(containKeyString, "").equals("")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据key获取存在preferences中的value
	 * 
	 * @param getSharedPreferencesKey
	 * @return
	 */
	public String getSharedPreferencesInfo(String getSharedPreferencesKey) {
		String content = preferences.getString(getSharedPreferencesKey, "");
		return content;
	}
}
