/*
 * Keeps the page's WebView in a static field and runs strings as JavaScript there on the view's
 * thread.
 */
package com.belromex.game;

import com.tencent.smtt.sdk.WebView;

public class CallBack  {
	public static WebView curWebView;
	
	// the game's answer, such as payBack({...}), run as JavaScript in the page
	public static void GameCallBack(final String mess) {
		curWebView.post(new Runnable() {
			public void run() {
				curWebView.loadUrl("javascript:" + mess);
			}
		});
	}
}
