package org.cocos2dx.push;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds the CPU wake lock taken when a push message arrives, and tells whether the screen is on.
 */
public class PushWakeLock {
	
	private static PowerManager sPowerManager;
	private static PowerManager.WakeLock sCpuWakeLock;
	
	public static void acquireCpuWakeLock(Context context) {
		if (sCpuWakeLock != null) {
			return;
		}
		
		sPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		sCpuWakeLock = sPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PushWakeLock");
		sCpuWakeLock.acquire();
	}
	
	public static boolean getIsScreenOn() {
		return sPowerManager.isScreenOn();
	}
	
	// Called by both the receiver and the popup; the second call finds nothing to release.
	public static void releaseCpuLock() {
		if (sCpuWakeLock != null) {
			if (sCpuWakeLock.isHeld())
				sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
	}
}
