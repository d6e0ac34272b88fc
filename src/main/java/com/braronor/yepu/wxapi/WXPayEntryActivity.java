/*
 * Handles WeChat SDK payment results and forwards them to the Unity object AppRun through its
 * WeiXingPay method. onCreate builds the API object from WXUtilityActivity.appId and passes the
 * launching intent on, which leads to onResp.
 */
package com.braronor.yepu.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tordavia.cherishutility.WXUtilityActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.v("Unity", "WXEntryActivity WXUtilityActivity.appId "+WXUtilityActivity.appId);
		api = WXAPIFactory.createWXAPI(this, WXUtilityActivity.appId, false);
		api.handleIntent(getIntent(), this);
		
	}

	public void onReq(BaseReq req) {
		
	}

	public void onResp(BaseResp resp) {
		Log.v("Unity", "onResp");
		
		if(resp.getType()==ConstantsAPI.COMMAND_PAY_BY_WX)
		{
			Log.v("Unity", "COMMAND_PAY_BY_WX");
			// Maps error codes to strings for Unity: ERR_COMM gives "-1", ERR_OK gives "0" and
			// ERR_USER_CANCEL gives "-2". Any other code sends nothing.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_COMM:
				UnityPlayer.UnitySendMessage("AppRun", "WeiXingPay", "-1");
				Log.v("Unity", "-1");
				break;

			case BaseResp.ErrCode.ERR_OK:
				Log.v("Unity", "WeiXingPay ");
				UnityPlayer.UnitySendMessage("AppRun", "WeiXingPay", "0");
				break;

			case BaseResp.ErrCode.ERR_USER_CANCEL:
				
				UnityPlayer.UnitySendMessage("AppRun", "WeiXingPay", "-2");
				Log.v("Unity", "-2");
				break;

			}
		}
		// Finishes for every response, including non-payment ones, so the activity never stays on
		// screen.
		finish();
		
	}

}
