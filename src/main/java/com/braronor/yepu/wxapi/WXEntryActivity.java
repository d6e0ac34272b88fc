/*
 * Handles WeChat SDK results for login requests. onCreate builds an API object from the shared app
 * id and passes the launching intent to it, which calls back onResp. A successful authorization
 * stores the returned code in a static field of WXUtilityActivity and asks that class to fetch an
 * access token. Other outcomes are only logged. The activity finishes after every response.
 */
package com.braronor.yepu.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tordavia.cherishutility.WXUtilityActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.v("Unity", "\u5bf0\ue1bb\u4fca\u9427\u5a5a\u6ab0  \u935a\ue21a\u59e9  WXEntryActivity WXUtilityActivity.appId "+WXUtilityActivity.appId);
		// The app id is read from a static field of WXUtilityActivity, so that field has to hold a
		// value by the time WeChat starts this activity.
		api = WXAPIFactory.createWXAPI(this, WXUtilityActivity.appId, false);
		api.handleIntent(getIntent(), this);
		
	}

	public void onReq(BaseReq req) {
		
	}

	public void onResp(BaseResp resp) {
		Log.v("Unity", "\u5bf0\ue1bb\u4fca\u9427\u5a5a\u6ab0 \u9365\u70b6\u769f\u951f????  onResp");
		
		if(resp.getType()==ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)
		{
			// 分享结果不做处理
		}
		else if(resp.getType()==ConstantsAPI.COMMAND_SENDAUTH)
		{
			Log.v("Unity", "\u5bf0\ue1bb\u4fca\u9427\u5a5a\u6ab0 \u9365\u70b6\u769f\u951f???? ");
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				Log.v("Unity", "\u5bf0\ue1bb\u4fca\u9427\u5a5a\u6ab0 \u9365\u70b6\u769f\u951f???? auth sucess ");
				// The cast runs only for a COMMAND_SENDAUTH response with ERR_OK, which is the
				// case where the response carries the authorization code.
				SendAuth.Resp sendResp = (SendAuth.Resp) resp;
				WXUtilityActivity.oauthCode = sendResp.code;
				WXUtilityActivity.GetAccessToken();
				Log.v("Unity", "WXUtilityActivity.oauthCode "+WXUtilityActivity.oauthCode);
				break;
			
			default:
				Log.v("Unity", "\u5bf0\ue1bb\u4fca\u9427\u5a5a\u6ab0 \u9365\u70b6\u769f\u951f???? auth no sucess ");
				break;
			}
			
		
		}
		// Runs for every response type, including share results, so the activity never stays open
		// after handling a response.
		finish();
		
	}

}
