/*
 * Tests the WeChat calls without WeChat itself. installWeChat adds a package the SDK counts as
 * installed, and sentToWeChat reads back the intent the SDK starts. A local token server answers
 * the sign-in request once accessTokenUrl points at it. WXEntryActivity and WXPayEntryActivity are
 * built by hand and given the answers WeChat would send.
 */
package com.tordavia.cherishutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.braronor.yepu.wxapi.WXEntryActivity;
import com.braronor.yepu.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.tmgp.groom.GameMessages;
import com.tencent.tmgp.groom.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.WeChatTokenServer;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
	private Activity activity;
	/**
	 * Answers token requests for this app id and secret; stopped after each test so its port is
	 * freed.
	 */
	private WeChatTokenServer signIn;

	// WeChat on the phone: a package com.tencent.mm, with meta-data when it takes payments
	static void installWeChat(Activity activity, android.os.Bundle metaData) {
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		weChat.applicationInfo = new ApplicationInfo();
		weChat.applicationInfo.packageName = weChat.packageName;
		weChat.applicationInfo.metaData = metaData;
		shadowOf(activity.getPackageManager()).installPackage(weChat);
	}

	// what the app sent to WeChat's activity
	static Intent sentToWeChat(Activity activity) {
		// Takes the next started activity and fails unless it belongs to WeChat's package.
		Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
		return intent;
	}

	@Before
	public void setUp() throws Exception {
		activity = Start.launch();
		signIn = new WeChatTokenServer("wx0123456789abcdef", "appsecret");
		// Set before registering, so GetAccessToken's request reaches the local server.
		WXUtilityActivity.accessTokenUrl = signIn.url();
		CherishUtility.RgistToWeiChat("wx0123456789abcdef", "appsecret", "back", "to the game");
	}

	@After
	public void tearDown() {
		signIn.stop();
	}

	@Test
	public void weChatInstalled() {
		// The SDK reports WeChat as installed only once its package exists.
		assertFalse(CherishUtility.WeiChatInstall());
		installWeChat(activity, null);
		assertTrue(CherishUtility.WeiChatInstall());
	}

	@Test
	public void loginGivesTheCodeAndTheAccessTokenJson() throws Exception {
		installWeChat(activity, null);
		CherishUtility.WXReqLoginAuth();
		assertEquals("snsapi_userinfo", sentToWeChat(activity).getStringExtra("_wxapi_sendauth_req_scope"));

		SendAuth.Resp answer = new SendAuth.Resp();
		answer.errCode = BaseResp.ErrCode.ERR_OK;
		answer.code = "061Xyz";
		// A successful answer must finish the entry activity and expose the code at once, while
		// the JSON comes from the token thread, polled for up to 5 seconds.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		entry.onResp(answer);
		assertTrue(entry.isFinishing());
		assertEquals("061Xyz", CherishUtility.GetAuthCode());
		for (int i = 0; i < 100 && CherishUtility.GetAuthJson().isEmpty(); i++) {
			Thread.sleep(50);
		}
		String json = CherishUtility.GetAuthJson();
		// The JSON is the assertion message, so a failure shows what came back.
		assertTrue(json, json.contains("\"access_token\"") && json.contains("\"openid\"") && json.contains("\"refresh_token\""));

		// A new login clears both values, and a denied answer must leave them empty.
		CherishUtility.WXReqLoginAuth();
		answer.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
		Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(answer);
		assertEquals("", CherishUtility.GetAuthCode());
		assertEquals("", CherishUtility.GetAuthJson());
	}

	@Test
	public void textSharedToTheTimeLine() {
		installWeChat(activity, null);
		// A time-line share must reach WeChat with scene 1 and the text in the text object's
		// extra.
		CherishUtility.ShareTextContentToWeiChatTimeLine("invite", "join my room 42");
		Intent sent = sentToWeChat(activity);
		assertEquals("join my room 42", sent.getStringExtra("_wxtextobject_text"));
		assertEquals(1, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
	}

	@Test
	public void payResultGoesToTheGame() {
		// Each pay answer's errCode reaches AppRun.WeiXingPay as a string, in order: 0, then -2.
		PayResp answer = new PayResp();
		answer.errCode = 0;
		Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(answer);
		answer.errCode = -2;
		Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(answer);
		assertEquals(java.util.Arrays.asList("0", "-2"), GameMessages.to("AppRun.WeiXingPay"));
	}
}
