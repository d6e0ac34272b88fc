/*
 * Static bridge from the game to WeChat's SDK; RgistToWeiChat must run first, because every other
 * call uses the api it creates. Login takes two steps: WXReqLoginAuth clears the old results and
 * asks WeChat for a code. GetAccessToken later trades the stored code on a background thread and
 * leaves the JSON in oauthJson for the game to poll. Shares build a message and pass it to Send,
 * which adds a thumbnail; WeiChatPay forwards a prepaid order's signed fields.
 */
package com.tordavia.cherishutility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tmgp.groom.PhotoUtil;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class WXUtilityActivity {
	// WeChat's sign-in server: the login code is exchanged here for the access token
	public static String accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token";
	/**
	 * Also goes into pay requests, which carry the registered app id.
	 */
	public static String appId;
	/**
	 * Cleared by WXReqLoginAuth, so the game, which polls the code and JSON, never takes an
	 * earlier login's values for the new one.
	 */
	public static String oauthCode = "";
	/**
	 * Set only by the token thread; a failed request is only logged and leaves it empty.
	 */
	public static String oauthJson = "";
	static String appSecret;
	static IWXAPI api;

	/**
	 * Creates the SDK handle on the current Unity activity and registers the app id; calling it
	 * again replaces the handle, the id and the secret.
	 */
	public static void RgistToWeiChat(String _appId, String _appSecret, String _backMessageTitle, String _backMessageContent) {
		appId = _appId;
		appSecret = _appSecret;
		api = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity, appId, false);
		api.registerApp(appId);
	}

	public static boolean WeiChatInstall() {
		return api.isWXAppInstalled();
	}

	public static void WXReqLoginAuth() {
		oauthCode = "";
		oauthJson = "";
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		api.sendReq(req);
	}

	// exchanges oauthCode, which WXEntryActivity has set, for the access-token JSON (access_token, openid, refresh_token)
	public static void GetAccessToken() {
		// Built on the calling thread, so it uses the code and settings of that moment, not those
		// of when the thread runs.
		final String address = accessTokenUrl + "?appid=" + appId + "&secret=" + appSecret + "&code=" + oauthCode
				+ "&grant_type=authorization_code";
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// openStream throws on an HTTP error status, so such a reply also ends in the
					// catch.
					InputStream is = new URL(address).openStream();
					ByteArrayOutputStream json = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					for (int len; (len = is.read(buf)) != -1;) {
						json.write(buf, 0, len);
					}
					is.close();
					// Assigned only once the whole body has been read, so a poller never sees part
					// of it.
					oauthJson = json.toString("UTF-8");
				} catch (Exception e) {
					Log.e("Unity", "WeChat access token: " + e);
				}
			}
		}).start();
	}

	/**
	 * Each share comes as a time-line variant and a chat variant that differ only in the scene
	 * constant.
	 */
	public static void ShareLinkContentToWeiCharTimeLine(String title, String content, String url, String imagePath) {
		ShareLink(title, content, url, imagePath, SendMessageToWX.Req.WXSceneTimeline);
	}

	public static void ShareLinkContentToWeiCharSceneSession(String title, String content, String url, String imagePath) {
		ShareLink(title, content, url, imagePath, SendMessageToWX.Req.WXSceneSession);
	}

	public static void ShareTextContentToWeiChatTimeLine(String desc, String text) {
		ShareText(desc, text, SendMessageToWX.Req.WXSceneTimeline);
	}

	public static void ShareTextContentToWeiChatSceneSession(String desc, String text) {
		ShareText(desc, text, SendMessageToWX.Req.WXSceneSession);
	}

	public static void ShareImageContentToWeiChatTimeLine(String imagePath) {
		ShareImage(imagePath, SendMessageToWX.Req.WXSceneTimeline);
	}

	public static void ShareImageContentToWeiChatSceneSession(String imagePath) {
		ShareImage(imagePath, SendMessageToWX.Req.WXSceneSession);
	}

	/**
	 * A missing or unreadable image file decodes to null, and the link is sent without a
	 * thumbnail.
	 */
	static void ShareLink(String title, String content, String url, String imagePath, int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;
		Send(msg, BitmapFactory.decodeFile(imagePath), scene);
	}

	static void ShareText(String desc, String text, int scene) {
		WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
		msg.description = desc;
		Send(msg, null, scene);
	}

	static void ShareImage(String imagePath, int scene) {
		Bitmap picture = BitmapFactory.decodeFile(imagePath);
		Send(new WXMediaMessage(new WXImageObject(picture)), picture, scene);
	}

	// sends msg, with picture, if any, as its thumbnail (WeChat takes at most 32 KB)
	static void Send(WXMediaMessage msg, Bitmap picture, int scene) {
		if (picture != null) {
			// 150 x 150 and 32 KB: a 600 x 400 picture becomes 150 x 100.
			msg.setThumbImage(PhotoUtil.compressImage(picture, 32, 150f, 150f));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The millisecond clock makes the transaction id, so two sends in the same millisecond
		// share one.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}

	public static void WeiChatPay(String partnerId, String prepayId, String nonceStr, String timeStamp, String sign) {
		PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = partnerId;
		req.prepayId = prepayId;
		req.nonceStr = nonceStr;
		req.timeStamp = timeStamp;
		// The fixed package value of WeChat's app payment; the other fields come from the server's
		// prepay order.
		req.packageValue = "Sign=WXPay";
		req.sign = sign;
		api.sendReq(req);
	}
}
