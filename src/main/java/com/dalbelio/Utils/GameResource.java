/*
 * Reads the app's own resources by name and keeps typed settings in a private SharedPreferences
 * file named after the package. Each resource getter turns the name into an id with getIdentifier
 * and returns the caller's default when that id is 0. The setting getters hand their default
 * straight to SharedPreferences, and every setter writes with apply. The Boolean and Long named
 * methods are typed spellings over the same store.
 */
package com.dalbelio.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

/**
 * The app's resources read by name, and its settings kept in SharedPreferences. A missing
 * resource or setting gives the default passed in.
 */
public class GameResource {

	private final Context mContext;
	private final SharedPreferences mSettings;

	public GameResource(Context context) {
		mContext = context;
		// The file name is the package name, so every GameResource in the app reads and writes one
		// shared settings store.
		mSettings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	private int getId(String key, String type) {
		// getIdentifier returns 0 when no resource of that name and type exists, and that 0 is
		// what each getter below tests for.
		return mContext.getResources().getIdentifier(key, type, mContext.getPackageName());
	}

	public String getString(String key, String defaultValue) {
		int id = getId(key, "string");
		return id == 0 ? defaultValue : mContext.getString(id);
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		int id = getId(key, "bool");
		return id == 0 ? defaultValue : mContext.getResources().getBoolean(id);
	}

	public int getInteger(String key, int defaultValue) {
		int id = getId(key, "integer");
		return id == 0 ? defaultValue : mContext.getResources().getInteger(id);
	}

	/**
	 * Returns the resource id itself, not the drawable, for the caller to load.
	 */
	public int getDrawableId(String key, int defaultValue) {
		int id = getId(key, "drawable");
		return id == 0 ? defaultValue : id;
	}

	public boolean getSetting(String key, boolean defaultValue) {
		return mSettings.getBoolean(key, defaultValue);
	}

	public int getSetting(String key, int defaultValue) {
		return mSettings.getInt(key, defaultValue);
	}

	public String getSetting(String key, String defaultValue) {
		return mSettings.getString(key, defaultValue);
	}

	/**
	 * apply makes the value visible to later reads at once and writes it to disk in the
	 * background.
	 */
	public void setSetting(String key, boolean value) {
		mSettings.edit().putBoolean(key, value).apply();
	}

	public void setSetting(String key, int value) {
		mSettings.edit().putInt(key, value).apply();
	}

	/**
	 * A null value removes the setting.
	 */
	public void setSetting(String key, String value) {
		if(value == null) {
			mSettings.edit().remove(key).apply();
		} else {
			mSettings.edit().putString(key, value).apply();
		}
	}

	public boolean getSettingBoolean(String key, boolean defaultValue) {
		return getSetting(key, defaultValue);
	}

	public void setSettingBoolean(String key, boolean value) {
		setSetting(key, value);
	}

	public long getSettingLong(String key, long defaultValue) {
		return mSettings.getLong(key, defaultValue);
	}

	public void setSettingLong(String key, long value) {
		mSettings.edit().putLong(key, value).apply();
	}
}
