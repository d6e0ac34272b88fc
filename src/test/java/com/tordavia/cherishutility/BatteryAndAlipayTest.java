/*
 * Tests the battery and Alipay calls through CherishUtility on a launched activity: the battery
 * level comes from a sticky broadcast, and the payment result from the message the game receives.
 */
package com.tordavia.cherishutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.tencent.tmgp.groom.GameMessages;
import com.tencent.tmgp.groom.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatteryAndAlipayTest {
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		activity = Start.launch();
	}

	@Test
	public void batteryLevelInPercent() {
		// Sent before the receiver exists: being sticky, it is delivered on registration, and
		// idling the main looper runs onReceive. Level 45 on scale 50 gives 45 * 100 / 50 = 90.
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
		CherishUtility.RegisterBatteryLevelReceiver();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(90, CherishUtility.GetBattlePerValue());
	}

	// Alipay's servers are out of reach here (surefire sends that traffic to a closed port): the order stays unpaid
	@Test
	public void alipayTellsTheGameItsResult() throws Exception {
		// The test only requires a status other than 9000, and await allows the pay thread about
		// 30 seconds to answer.
		CherishUtility.StartPay("app_id=2021000000000000&biz_content={\"out_trade_no\":\"70501111111S001111119\"}&method=alipay.trade.app.pay&sign=x");
		String status = GameMessages.await("AppRun.AliPay");
		assertNotEquals("9000", status);
	}
}
