package com.smarthome.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存：字符串按键保存，可设有效时间（秒）
 */
public class ACache {
	private static ACache instance;
	private final SharedPreferences sp;

	private ACache(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("ACache", Context.MODE_PRIVATE);
	}

	public static synchronized ACache get(Context context) {
		if (instance == null) {
			instance = new ACache(context);
		}
		return instance;
	}

	/**
	 * Keeps value under key for saveTime seconds.
	 */
	public void put(String key, String value, int saveTime) {
		sp.edit().putString(key, value)
				.putLong(key + "#time", System.currentTimeMillis() + saveTime * 1000L).apply();
	}

	/**
	 * Returns the value, or null when it was never put, was removed or has expired.
	 */
	public String getAsString(String key) {
		if (System.currentTimeMillis() > sp.getLong(key + "#time", 0)) {
			remove(key);
			return null;
		}
		return sp.getString(key, null);
	}

	public void remove(String key) {
		sp.edit().remove(key).remove(key + "#time").apply();
	}

	public void clear() {
		sp.edit().clear().apply();
	}
}
