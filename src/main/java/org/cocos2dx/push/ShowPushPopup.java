/*
 * Shows a push message as a non-cancelable alert over the lock screen, turning the display on. It
 * reads the title, msg and actType extras set by GcmBroadcastReceiver and turns each "[NL]" in the
 * message into a line separator. It offers two buttons: the positive one also starts
 * Cocos2dxActivity when actType is "1". Both buttons dismiss the dialog and finish the activity.
 */
package org.cocos2dx.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

public class ShowPushPopup extends Activity {
	public static final String TAG = "ShowPushPopup";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		
		// These flags let the window show above the keyguard and wake the display.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		Bundle data = getIntent().getExtras();
		// The receiver sets "1" when the game was not found running and "0" when it was.
		final String actType = data.getString("actType");
		final String strTitle = data.getString("title");
		String strMsg = data.getString("msg");
		
		//[NL]과 같은 문자값을 줄개행문자로 변환
		strMsg = strMsg.replace("[NL]", System.getProperty("line.separator"));

		Log.d(TAG, "showMsg.strTitle = " + strTitle);
		Log.d(TAG, "showMsg.strMsg = " + strMsg);
		
		final Activity act = this;
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				/* GCM의 경우 바로 실행 */
				if(actType.equals("1"))
				{
					dialog.dismiss();
					// Launches by class-name string within this package, so the target class must
					// keep exactly this name.
					startActivity(new Intent().setClassName(getPackageName(),  "org.cocos2dx.cpp.Cocos2dxActivity"));
					act.finish();
				}
				/* Poling 의 경우는 끝내기 */
				else
				{
					dialog.dismiss();
					act.finish();
				}
			}
		});
		alertDialog.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				act.finish();
			}
		});
		alertDialog.setTitle(strTitle);
		alertDialog.setMessage(strMsg);
		// Back and outside taps are ignored, so the activity finishes only through one of the two
		// buttons.
		alertDialog.setCancelable(false);
		alertDialog.show();
		
		// Releases the receiver's wake lock once the dialog is showing; the receiver also releases
		// it right after starting this activity.
		PushWakeLock.releaseCpuLock();
	}
}
