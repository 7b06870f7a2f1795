/*
 * Checks the stored-settings helper under Robolectric. Each getter first returns its default, then
 * each put is read back by the matching get. Finally the XML file in the app's private prefs
 * directory is read, showing the values reached disk where a later launch would find them.
 */
package com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilTest {
	
	@Test
	public void defaultsUntilWrittenThenKeptInTheFile() throws Exception {
		// Robolectric gives each test a fresh application, so nothing has been written yet. These
		// asserts pin the defaults: banner shown, popup not turned off, push disabled, time 0 and
		// empty strings.
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(SharedPreferencesUtil.getDisplayBannerPreferences(context));
		assertFalse(SharedPreferencesUtil.getShowOffPopupPreferences(context));
		assertFalse(SharedPreferencesUtil.getEnablePushPreferences(context));
		assertEquals(0, SharedPreferencesUtil.getCurrentTimePreferences(context));
		assertEquals("", SharedPreferencesUtil.getRegistrationIdPreferences(context));
		assertEquals("", SharedPreferencesUtil.getCurrentAppVersionPreferences(context));
		
		// Each value differs from its default, so a read-back that ignored the write would fail.
		SharedPreferencesUtil.putDisplayBannerPreferences(context, false);
		SharedPreferencesUtil.putShowOffPopupPreferences(context, true);
		SharedPreferencesUtil.putEnablePushPreferences(context, true);
		SharedPreferencesUtil.putCurrentTimePreferences(context, 1234L);
		SharedPreferencesUtil.putRegistrationIdPreferences(context, "reg-1");
		SharedPreferencesUtil.putCurrentAppVersionPreferences(context, "1.2");
		
		assertFalse(SharedPreferencesUtil.getDisplayBannerPreferences(context));
		assertTrue(SharedPreferencesUtil.getShowOffPopupPreferences(context));
		assertTrue(SharedPreferencesUtil.getEnablePushPreferences(context));
		assertEquals(1234L, SharedPreferencesUtil.getCurrentTimePreferences(context));
		assertEquals("reg-1", SharedPreferencesUtil.getRegistrationIdPreferences(context));
		assertEquals("1.2", SharedPreferencesUtil.getCurrentAppVersionPreferences(context));
		// What the next launch reads back: the private file space_war_data on disk.
		String file = new String(Files.readAllBytes(new File(context.getDataDir(), "shared_prefs/space_war_data.xml").toPath()), "UTF-8");
		// The whole file is the failure message, so a failure shows what was written. The banner
		// key is matched together with its false value to tell it apart from the default.
		assertTrue(file, file.contains("reg-1") && file.contains("1234") && file.contains("\"display_banner\" value=\"false\""));
	}
}
