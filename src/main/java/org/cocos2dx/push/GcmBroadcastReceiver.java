/*
 * Handles two C2DM/GCM broadcast actions: registration results and incoming push messages. A
 * successful registration keeps the id in a static field and, through SharedPreferencesUtil, saves
 * it and sets the push-enabled flag. For an incoming message, it posts a status-bar notification
 * that opens Cocos2dxActivity. It then acquires PushWakeLock and sleeps one second. If
 * PushWakeLock reports the screen off, it starts ShowPushPopup with the title, message and an
 * action type, and then releases the lock. The action type is "0" when a Cocos2dx activity tops
 * one of the running tasks, and "1" otherwise.
 */
package org.cocos2dx.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jalrorio.spacewartd.R;
import com.util.SharedPreferencesUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.cocos2dx.cpp.Cocos2dxActivity;

public class GcmBroadcastReceiver extends BroadcastReceiver {
	
	private String strSeq;
	
	public static final String TAG = "GCMReceiver";
	
	/* GCM 등록 고유번호 저장공간 */
	public static String registration_id = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context_Input, Intent intent_Input) {

		// Actions other than the two matched below are only logged.
		Log.d("pushdebug", intent_Input.getAction());

		/* GCM ID Settiung */
		if (intent_Input.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {

			handleRegistration(context_Input, intent_Input);

		}
		/* 푸시메세지 받은 경우 */
		else if (intent_Input.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {

			handleMessage(context_Input, intent_Input);
		}

	}

	private void handleRegistration(Context context_Input, Intent intent_Input) {
		/**
		 * Google로 부터 registration_id 값을 받아와 SharedPreference 에 저장해줍니다.
		 */
		registration_id = intent_Input.getStringExtra("registration_id");

		
		// Checks run in order: error, then unregistered, then a non-null id. Only the last branch
		// saves anything, so a failure leaves the stored id untouched while the static field still
		// holds the raw extra, possibly null.
		if (intent_Input.getStringExtra("error") != null) {// 등록실패 : 나중에 재등록 필요
			Log.d(TAG, "handleRegistration().Registration failed, should try again later.");

		} else if (intent_Input.getStringExtra("unregistered") != null) {// 등록 취소상태:
																			// 해당 발신자의
																			// 메시지는
																			// 거부됨
			Log.d(TAG, "handleRegistration().unregistration done, new messages from the authorized sender will be rejected");

		} else if (registration_id != null) {// 등록 성공

			// Get the registrationId from intent.
			Log.d(TAG, "handleRegistration().registration_id = " + registration_id);

			SharedPreferencesUtil.putRegistrationIdPreferences(context_Input, registration_id);
			// Push is marked enabled only after an id has been saved, keeping the two values in
			// step.
			SharedPreferencesUtil.putEnablePushPreferences(context_Input, true);
			
			Log.d(TAG, "registration_id = " + SharedPreferencesUtil.getRegistrationIdPreferences(context_Input) + ", " + SharedPreferencesUtil.getEnablePushPreferences(context_Input));
		}
	}

	private void handleMessage(Context context_Input,
			Intent intent_Input) {

		/* 1:GCM, 0:Polling */
		String strActType = "1";

		// A "0" makes ShowPushPopup just close on its positive button instead of launching the
		// game again.
		if (getRunningTask(context_Input)) {
			strActType = "0";// 게임이 실행 중이므로 polling
		}

		String strTitle = intent_Input.getStringExtra("title");
		String strMsg = intent_Input.getStringExtra("msg");
		strSeq = intent_Input.getStringExtra("msg_seq");

		/* title, msg 값 노티바에 보여주기 */
		setNotice(context_Input, strTitle, strMsg);

		/* 알림창 띄우기 위해서 스크린을 wake up 시키기 */
		PushWakeLock.acquireCpuWakeLock(context_Input);
		
		// The one-second sleep runs on the receiver's thread, after the wake lock is taken and
		// before the screen state is checked.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// The popup activity starts only when the screen is reported off; otherwise the
		// notification alone is shown. FLAG_ACTIVITY_NEW_TASK is needed because a receiver's
		// context has no activity task.
		if (!PushWakeLock.getIsScreenOn()) {
			Intent intent = new Intent(context_Input, ShowPushPopup.class);
			
			Bundle data = new Bundle();
			data.putString("title", strTitle);
			data.putString("msg", strMsg);
			data.putString("actType", strActType);

			intent.putExtras(data);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context_Input.startActivity(intent);
		}
		// Released even when no popup was started; ShowPushPopup calls the same release again
		// after showing its dialog.
		PushWakeLock.releaseCpuLock();

	}

	/**
	 * 게임 실행 여부 판단
	 */

	public boolean getRunningTask(Context context) {
		boolean isRunnung = false;

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Examines up to 35 running tasks and substring-matches each top activity's class name
		// against the two Cocos2dx classes; the first match ends the loop. Newer Android versions
		// return only the caller's own tasks here.
		List<ActivityManager.RunningTaskInfo> info = activityManager
				.getRunningTasks(35);

		for (ActivityManager.RunningTaskInfo runningTaskInfo : info) {
			String className = runningTaskInfo.topActivity.getClassName();

			if (className.contains("org.cocos2dx.cpp.Cocos2dxActivity")) {
				isRunnung = true;
				break;
			}else if(className.contains("org.cocos2dx.lib.Cocos2dxHelper"))
			{
				isRunnung = true;
				break;
			}
		}

		return isRunnung;
	}

	private void setNotice(Context context_Input, String strTitle_Input, String strMsg_Input) {

		Log.d("pushdebug", "setNotice");

		NotificationManager mNotificationManager = (NotificationManager) context_Input.getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.icon;

		CharSequence tickerText = "";
		CharSequence contentTitle = "";
		CharSequence contentText = "";

		/* Notification Bar 에 Ticker Title 보여주기 위한 Check */
		if (strTitle_Input != null && !strTitle_Input.equals("")) {
			// A null or empty title leaves the ticker and title as empty strings.
			tickerText = strTitle_Input;
			contentTitle = strTitle_Input;
		}

		if (strMsg_Input != null) {

			// Kept as the text if URL decoding throws; otherwise, for example, "Hello%20there" or
			// "Hello+there" decodes to "Hello there".
			String decodeMessage = "decoding fail";
			try {
				decodeMessage = URLDecoder.decode(strMsg_Input, "UTF-8");// UTF-8로 변환
			} catch (UnsupportedEncodingException e) {
			}

			contentText = decodeMessage;
		}

		Log.d(TAG, "setNotice().tickerText = " + tickerText);
		Log.d(TAG, "setNotice().contentTitle = " + contentTitle);
		Log.d(TAG, "setNotice().contentText = " + contentText);

		long when = System.currentTimeMillis();

		// Ticker text is "[title] message", e.g. "[Event] Hello", or "[] Hello" when no title
		// came.
		Notification notification = new Notification(icon, "[" + tickerText + "] " + contentText, when);

		notification.defaults |= Notification.DEFAULT_VIBRATE;

		// Pattern in milliseconds: wait 0, vibrate 100, pause 200, vibrate 300.
		notification.vibrate = new long[] { 0, 100, 200, 300 };

		notification.defaults |= Notification.DEFAULT_SOUND;

		// Auto-cancel removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		/* Click Action 할 Activity 설정 */

		/** Intent 생성 */
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// A MAIN intent with the launcher category and RESET_TASK_IF_NEEDED acts like tapping the
		// game's launcher icon.
		notificationIntent.setComponent(new ComponentName(context_Input, Cocos2dxActivity.class));

		PendingIntent contentIntent = PendingIntent.getActivity(context_Input, 0, notificationIntent, 0);

		notification.setLatestEventInfo(context_Input, contentTitle, contentText, contentIntent);
		// The fixed id 3695 makes each new message replace the previous notification instead of
		// adding another.
		mNotificationManager.notify(3695, notification);
	}
}
