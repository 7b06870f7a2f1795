/*
 * Reads and writes six app settings in one private SharedPreferences file named "space_war_data":
 * a show-off-popup flag, a banner flag, a stored time in milliseconds, a push registration id, a
 * push-enabled flag and an app version string. Each getter opens the file and returns the stored
 * value, or a fixed default when the key is absent. Each setter opens the file, writes one key and
 * commits. Getters and setters pair on the same key strings, so renaming a key in one means
 * renaming it in the other.
 */
package com.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	
	/**
	 * Get preference
	 */
	public static boolean getShowOffPopupPreferences(Context mContext) {
		// The file name and key must match the setter below exactly; a mismatch silently returns
		// the default false.
		SharedPreferences pref = mContext.getSharedPreferences("space_war_data", Activity.MODE_PRIVATE);
		return pref.getBoolean("show_off_popup", false);
	}
	
	public static boolean getDisplayBannerPreferences(Context mContext) {
		SharedPreferences pref = mContext.getSharedPreferences("space_war_data", Activity.MODE_PRIVATE);
		// Defaults to true, unlike the other flags, so the banner counts as on until something
		// stores false.
		return pref.getBoolean("display_banner", true);
	}
	
	public static long getCurrentTimePreferences(Context mContext) {
		SharedPreferences pref = mContext.getSharedPreferences("space_war_data", Activity.MODE_PRIVATE);
		// Returns 0 when nothing has been stored; the cross popup stores
		// System.currentTimeMillis() here together with the show-off flag.
		return pref.getLong("current_time", 0);
	}
	
	public static String getRegistrationIdPreferences(Context mContext) {
		SharedPreferences pref = mContext.getSharedPreferences("space_war_data", Activity.MODE_PRIVATE);
		// An empty string, not null, means no id has been stored yet.
		return pref.getString("registration_id", "");
	}
	
	public static boolean getEnablePushPreferences(Context mContext) {
		SharedPreferences pref = mContext.getSharedPreferences("space_war_data", Activity.MODE_PRIVATE);
		return pref.getBoolean("enable_push", false);
	}
	
	public static String getCurrentAppVersionPreferences(Context mContext) {
		SharedPreferences pref = mContext.getSharedPreferences("space_war_data", Activity.MODE_PRIVATE);
		return pref.getString("current_app_version", "");
	}
	
	/**
	 * Put preference
	 */
	public static void putShowOffPopupPreferences(Context mContext, boolean show_off_popup) {
		SharedPreferences pref = mContext.getSharedPreferences("space_war_data", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("show_off_popup", show_off_popup);
		// commit() writes synchronously and blocks the calling thread until the file is saved; its
		// boolean result is ignored here and in every setter below.
		editor.commit();
	}
	
	public static void putDisplayBannerPreferences(Context mContext, boolean display_banner) {
		SharedPreferences pref = mContext.getSharedPreferences("space_war_data", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("display_banner", display_banner);
		editor.commit();
	}
	
	public static void putCurrentTimePreferences(Context mContext, long current_time) {
		SharedPreferences pref = mContext.getSharedPreferences("space_war_data", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong("current_time", current_time);
		editor.commit();
	}
	
	public static void putRegistrationIdPreferences(Context mContext, String registration_id) {
		SharedPreferences pref = mContext.getSharedPreferences("space_war_data", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Called by the push receiver on a successful registration, just before
		// putEnablePushPreferences(true).
		editor.putString("registration_id", registration_id);
		editor.commit();
	}
	
	public static void putEnablePushPreferences(Context mContext, boolean enable_push) {
		SharedPreferences pref = mContext.getSharedPreferences("space_war_data", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("enable_push", enable_push);
		editor.commit();
	}
	
	public static void putCurrentAppVersionPreferences(Context mContext, String current_app_version) {
		SharedPreferences pref = mContext.getSharedPreferences("space_war_data", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("current_app_version", current_app_version);
		editor.commit();
	}
}
