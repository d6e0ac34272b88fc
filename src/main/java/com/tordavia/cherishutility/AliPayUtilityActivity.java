/*
 * Only the result map's resultStatus reaches the game, through AppRun's AliPay method; the extra
 * thread lets the blocking pay call wait for the user.
 */
package com.tordavia.cherishutility;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class AliPayUtilityActivity {

	// pays the order with Alipay off the main thread; its resultStatus (9000: paid) goes to the game
	public static void StartPay(final String orderInfo, final Activity activity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// true asks the SDK to show its loading view while it pays.
				Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
				UnityPlayer.UnitySendMessage("AppRun", "AliPay", result.get("resultStatus"));
			}
		}).start();
	}
}
