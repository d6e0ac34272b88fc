// Stand-in for the Unity engine's UnityPlayer: the engine is not on these machines.
// It holds the current activity and writes each message to the game to the log.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		// This stub only logs the message; Unity's UnitySendMessage delivers it to the named
		// method on the named game object.
		Log.i("UnitySendMessage", gameObject + "." + method + ": " + message);
	}
}
