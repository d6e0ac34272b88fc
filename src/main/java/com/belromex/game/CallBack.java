package com.belromex.game;

import com.tencent.smtt.sdk.WebView;

public class CallBack  {
	public static WebView curWebView;
	
	public static void GameCallBack(String mess) {
	}
}
