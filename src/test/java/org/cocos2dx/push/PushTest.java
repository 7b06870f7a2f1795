/*
 * Sends the broadcasts a push service would deliver and checks the results. A registration ends in
 * stored settings. A message ends in a notification, a wake lock and possibly a popup activity,
 * and the popup's buttons close it or open the game. send() idles the main looper so the receiver
 * has finished before the asserts run.
 */
package org.cocos2dx.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.util.SharedPreferencesUtil;

import java.util.Collections;

import org.cocos2dx.cpp.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	
	/**
	 * Action of a registration result; its extras registration_id, error and unregistered decide
	 * whether settings change.
	 */
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	
	private final Application app = RuntimeEnvironment.getApplication();
	
	/** Sends a broadcast as the push service does and lets the receiver run. */
	private void send(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	private Intent message() {
		// The text carries '+', '%21' and '[NL]', which lets the asserts tell the notification's
		// decoded text from the popup's raw text.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "News").putExtra("msg", "Hello+World%21[NL]Bye");
	}
	
	private void setScreenOn(boolean on) {
		// The screen state the receiver reads: with it off a popup is started, with it on none is.
		shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(on);
	}
	
	/** Starts the popup activity with the intent the receiver started, and returns its dialog. */
	private AlertDialog showPopup(Intent intent) {
		Robolectric.buildActivity(ShowPushPopup.class, intent).setup();
		return ShadowAlertDialog.getLatestAlertDialog();
	}
	
	private ShowPushPopup clickPopup(String actType, int button) {
		Intent intent = new Intent(app, ShowPushPopup.class).putExtra("title", "News").putExtra("msg", "Hi").putExtra("actType", actType);
		ShowPushPopup activity = Robolectric.buildActivity(ShowPushPopup.class, intent).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
	
	@Test
	public void registrationSavesIdAndEnablesPush() {
		send(new Intent(REGISTRATION).putExtra("registration_id", "reg-1"));
		
		assertEquals("reg-1", SharedPreferencesUtil.getRegistrationIdPreferences(app));
		assertTrue(SharedPreferencesUtil.getEnablePushPreferences(app));
	}
	
	@Test
	public void failedOrUnregisteredRegistrationLeavesSettings() {
		// Both carry an id, yet neither may store it or enable push: one reports an error, the
		// other an unregistration.
		send(new Intent(REGISTRATION).putExtra("registration_id", "reg-1").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		send(new Intent(REGISTRATION).putExtra("registration_id", "reg-1").putExtra("unregistered", "com.jalrorio.spacewartd"));
		
		assertEquals("", SharedPreferencesUtil.getRegistrationIdPreferences(app));
		assertFalse(SharedPreferencesUtil.getEnablePushPreferences(app));
	}
	
	@Test
	public void messageWithScreenOffNotifiesAndShowsPopupThatOpensTheGame() {
		setScreenOn(false);
		send(message());
		
		// The ticker joins the bracketed title with the decoded message.
		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3695);
		assertEquals("[News] Hello World![NL]Bye", notification.tickerText.toString());
		assertEquals("News", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Hello World![NL]Bye", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(Cocos2dxActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// The lock must be partial, held exactly once, and already released when the receiver
		// returns.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertEquals(PowerManager.PARTIAL_WAKE_LOCK, (int) ReflectionHelpers.getField(lock, "mFlags"));
		assertEquals(1, shadowOf(lock).getTimesHeld());
		assertFalse(lock.isHeld());
		
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ShowPushPopup.class.getName(), started.getComponent().getClassName());
		// 1 when no game task is on top; the test with the game on top expects 0.
		assertEquals("1", started.getStringExtra("actType"));
		AlertDialog dialog = showPopup(started);
		assertEquals("News", shadowOf(dialog).getTitle().toString());
		// The popup keeps the raw text except that [NL] becomes the platform line separator.
		assertEquals("Hello+World%21" + System.getProperty("line.separator") + "Bye", shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With actType 1 the positive button starts the game.
		assertEquals(Cocos2dxActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
	
	@Test
	public void messageWhileGameRunsOrScreenOn() {
		// A fake running task with the game activity on top.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, Cocos2dxActivity.class);
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
		setScreenOn(false);
		send(message());
		assertEquals("0", shadowOf(app).getNextStartedActivity().getStringExtra("actType"));
		
		setScreenOn(true);
		send(message());
		// With the screen on no popup starts, yet the lock is still released.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
	
	@Test
	public void popupButtonsCloseAndReleaseTheWakeLock() {
		// Takes the lock the receiver would hold, so the popup's release can be checked.
		PushWakeLock.acquireCpuWakeLock(app);
		ShowPushPopup polled = clickPopup("0", DialogInterface.BUTTON_POSITIVE);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(polled.isFinishing());
		// With actType 0 the positive button only finishes the popup.
		assertNull(shadowOf(app).getNextStartedActivity());
		
		// With actType 1 the negative button also just finishes, starting nothing.
		ShowPushPopup closed = clickPopup("1", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(closed.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
