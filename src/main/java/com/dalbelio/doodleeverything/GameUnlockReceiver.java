package com.dalbelio.doodleeverything;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Marks that GL resources must be reloaded when the game comes back; the GL view reads the flag.
 */
public class GameUnlockReceiver extends BroadcastReceiver {
	public static boolean IS_NEED_RELOAD = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		IS_NEED_RELOAD = true;
	}
}
