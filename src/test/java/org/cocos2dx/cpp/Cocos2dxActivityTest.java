/*
 * Drives the launcher under Robolectric and checks the popup it opens: when it appears, what its
 * image, tick box and close controls store, and which localized images it uses. launch() builds a
 * fresh activity each time, so every call re-runs the launcher's check of the stored turn-off flag
 * and time. Clicks between launches change those settings, and the next launch shows their effect.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.jalrorio.spacewartd.R;
import com.util.SharedPreferencesUtil;

import org.cocos2dx.lib.Cocos2dxCrossPopupDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxActivityTest {
	
	/**
	 * One day in milliseconds, the span the launcher compares the stored time against.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	
	private final Application app = RuntimeEnvironment.getApplication();
	
	/** Launches the app as the launcher does; returns the popup it shows, or null. */
	private Cocos2dxCrossPopupDialog launch() {
		// The latest dialog is captured first. If the launcher shows nothing, the latest dialog
		// stays the same object and null is returned.
		Dialog before = ShadowDialog.getLatestDialog();
		Robolectric.buildActivity(Cocos2dxActivity.class).setup();
		Dialog after = ShadowDialog.getLatestDialog();
		return after != before && after.isShowing() ? (Cocos2dxCrossPopupDialog) after : null;
	}
	
	private int imageOf(Dialog popup, int id) {
		// Resource id the ImageView's drawable was created from, which tells which localized image
		// is shown.
		return shadowOf(((ImageView) popup.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
	
	@Test
	public void launchShowsPopupUntilPlayerTurnsItOff() {
		Cocos2dxCrossPopupDialog popup = launch();
		assertNotNull(popup);
		popup.findViewById(R.id.popup_img).performClick();
		// Opening the link stores the flag with time 0, which the launcher treats as off with no
		// end.
		assertNull("link opened", launch());
		
		// Moves the stored time to a day and a second ago. Now minus time is DAY + 1000, which is
		// not below DAY, so the popup shows again although the flag is still set.
		SharedPreferencesUtil.putCurrentTimePreferences(app, System.currentTimeMillis() - DAY - 1000);
		popup = launch();
		assertNotNull("a day later", popup);
		popup.findViewById(R.id.check_box).performClick();
		popup.findViewById(R.id.btn_popup_close).performClick();
		// Ticking and closing stores the flag with the current time. Now minus time is near 0,
		// below DAY, so the popup stays off.
		assertNull("ticked today", launch());
	}
	
	@Test
	public void imageOpensLinkAndCloses() {
		Cocos2dxCrossPopupDialog popup = launch();
		popup.findViewById(R.id.popup_img).performClick();
		
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Cocos2dxCrossPopupDialog.url, view.getDataString());
		assertTrue(SharedPreferencesUtil.getShowOffPopupPreferences(app));
		assertEquals(0, SharedPreferencesUtil.getCurrentTimePreferences(app));
		assertFalse(popup.isShowing());
	}
	
	@Test
	public void closeStoresTurnOffOnlyWhenTicked() {
		Cocos2dxCrossPopupDialog popup = launch();
		popup.findViewById(R.id.img_popup_close).performClick();
		assertFalse(popup.isShowing());
		assertFalse(SharedPreferencesUtil.getShowOffPopupPreferences(app));
		assertEquals(0, SharedPreferencesUtil.getCurrentTimePreferences(app));
		
		// Three clicks toggle the check mark visible, gone, visible; only the final ticked state
		// counts when closing.
		popup = launch();
		View check = popup.findViewById(R.id.check_box_check);
		assertEquals(View.GONE, check.getVisibility());
		popup.findViewById(R.id.check_box).performClick();
		assertEquals(View.VISIBLE, check.getVisibility());
		popup.findViewById(R.id.check_box).performClick();
		assertEquals(View.GONE, check.getVisibility());
		popup.findViewById(R.id.check_box).performClick();
		// Read before the click, so the time stored during the click must be at least this value.
		long before = System.currentTimeMillis();
		popup.findViewById(R.id.img_popup_close).performClick();
		assertTrue(SharedPreferencesUtil.getShowOffPopupPreferences(app));
		assertTrue(SharedPreferencesUtil.getCurrentTimePreferences(app) >= before);
	}
	
	@Test
	public void backKeepsPopupAndKoreaGetsKoreanImages() {
		Cocos2dxCrossPopupDialog popup = launch();
		popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(popup.isShowing());
		assertEquals(R.drawable.close_button, imageOf(popup, R.id.btn_popup_close));
		assertEquals(R.drawable.showofftoday_text, imageOf(popup, R.id.popup_show_off));
		
		// A Korean locale makes the next launch resolve the _kr image variants.
		RuntimeEnvironment.setQualifiers("ko-rKR");
		popup = launch();
		assertEquals(R.drawable.close_button_kr, imageOf(popup, R.id.btn_popup_close));
		assertEquals(R.drawable.showofftoday_text_kr, imageOf(popup, R.id.popup_show_off));
	}
}
