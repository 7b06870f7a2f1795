package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;

import com.util.SharedPreferencesUtil;

import org.cocos2dx.lib.Cocos2dxCrossPopupDialog;

/**
 * The app's launcher. The game engine and its native game view are not part of this project and
 * are not rebuilt here: this activity only starts the app's own Java parts.
 */
public class Cocos2dxActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The popup stays off after its link was opened (no time stored) or for a day after
		// closing it with "don't show today" ticked.
		long time = SharedPreferencesUtil.getCurrentTimePreferences(this);
		if (SharedPreferencesUtil.getShowOffPopupPreferences(this)
				&& (time == 0 || System.currentTimeMillis() - time < 24 * 60 * 60 * 1000L)) {
			return;
		}
		new Cocos2dxCrossPopupDialog(this, null, Cocos2dxCrossPopupDialog.url).show();
	}
}
