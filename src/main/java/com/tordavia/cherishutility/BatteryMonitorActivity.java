/*
 * Keeps the battery level for the game: a receiver registered on the Unity activity turns each
 * battery-changed broadcast into a percent, and GetBattlePerValue returns the latest one.
 */
package com.tordavia.cherishutility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.unity3d.player.UnityPlayer;

public class BatteryMonitorActivity {
	/**
	 * 0 until the first broadcast arrives.
	 */
	static int batteryPercent;

	public static void RegisterBatteryLevelReceiver() {
		UnityPlayer.currentActivity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				// Multiplies first so that integer division keeps the percent: level 45 on scale
				// 50 gives 90.
				batteryPercent = level * 100 / scale;
			}
		}, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	public static int GetBattlePerValue() {
		return batteryPercent;
	}
}
