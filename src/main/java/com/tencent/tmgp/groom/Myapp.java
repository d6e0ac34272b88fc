/*
 * Application subclass holding one static WeChat SDK response behind a getter and setter. onCreate
 * clears it when the process starts.
 */
package com.tencent.tmgp.groom;

import android.app.Application;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class Myapp extends Application {
	
	private static BaseResp resp;
	
	public static BaseResp getResp() {
		return resp;
	}

	public static void setResp(BaseResp resp) {
		Myapp.resp = resp;
	}

	@Override
	public void onCreate() {
		
		resp = null;
		super.onCreate();

	}
	

}
