/*
 * Checks that WeiChatPay builds the right request: with WeChat installed and naming a pay entry in
 * its meta-data, the SDK starts WeChat's activity with every pay field as an extra.
 */
package com.tordavia.cherishutility;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tmgp.groom.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// its own class: WeChat's SDK keeps the pay entry that it first reads
@RunWith(RobolectricTestRunner.class)
public class WeChatPayTest {

	@Test
	public void payRequestReachesWeChat() throws Exception {
		Activity activity = Start.launch();
		Bundle metaData = new Bundle();
		// Installed with the pay-entry meta-data, since the SDK reads it before sending a pay
		// request.
		metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
		WeChatTest.installWeChat(activity, metaData);
		CherishUtility.RgistToWeiChat("wx0123456789abcdef", "appsecret", "back", "to the game");
		CherishUtility.WeiChatPay("1900000109", "wx201410272009395522657a690389285100", "5K8264ILTKCH16CQ2502SI8ZNMTM67VS", "1412000000", "C380BEC2BFD727A4B6845133519F3AD6");
		Intent sent = WeChatTest.sentToWeChat(activity);
		assertEquals(5, sent.getIntExtra("_wxapi_command_type", -1));
		String[] expected = {"appid", "wx0123456789abcdef", "partnerid", "1900000109", "prepayid", "wx201410272009395522657a690389285100",
				"noncestr", "5K8264ILTKCH16CQ2502SI8ZNMTM67VS", "timestamp", "1412000000", "packagevalue", "Sign=WXPay",
				"sign", "C380BEC2BFD727A4B6845133519F3AD6"};
		// expected holds key and value pairs; each key after the _wxapi_payreq_ prefix names an
		// extra, so appid gives _wxapi_payreq_appid, which must hold the registered app id.
		for (int i = 0; i < expected.length; i += 2) {
			assertEquals(expected[i + 1], sent.getStringExtra("_wxapi_payreq_" + expected[i]));
		}
	}
}
