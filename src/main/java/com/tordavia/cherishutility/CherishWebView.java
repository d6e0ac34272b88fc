/*
 * A full-screen activity that loads the static Lurl in a com.tencent.smtt WebView and overlays a
 * black strip with two text buttons, one that closes the view and one that goes back a page.
 * onCreate first closes any earlier instance through CloseView, then records itself in
 * webViewInstance, and the static atView flag shows whether the view is open. Going back, from the
 * back key, the button or the page's script through JsInteraction, steps back in history and
 * stores getUrl() in Lurl, or closes the view when there is no history. JsInteraction also turns
 * the page's login, pay and consumption calls into Unity messages through
 * CherishUtility.CallUnityMessage.
 */
package com.tordavia.cherishutility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belromex.game.CallBack;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

@SuppressLint("SetJavaScriptEnabled")
public class CherishWebView extends Activity {
	/**
	 * Static so that it lasts across instances. CherishUtility.PutGotoWebView and SetUrl write it,
	 * back navigation overwrites it, and init loads it.
	 */
	public static String Lurl = "http://wap.baidu.com";
	public static String upUrl = "";
	/**
	 * True from onCreate until CloseView, and AtWebView reports it.
	 */
	public static boolean atView = false;
	public static boolean createNew = false;
	private WebView tencent_webview;
	/**
	 * Set in onCreate and not cleared by CloseView or onDestroy.
	 */
	public static CherishWebView webViewInstance;
	public static void CloseView()
	{
		// atView is cleared first, so AtWebView reports false at once, even when no instance
		// exists.
		atView = false;
		if(webViewInstance != null)
		{
			if (webViewInstance.tencent_webview != null) {
				webViewInstance.tencent_webview.destroy();
			}
			webViewInstance.finish();
		}
	}
	
	public static void OpenView()
	{
	}
	
	public void SetUrl(String toUrl)
	{
		Lurl = toUrl;
		upUrl = toUrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// CloseView must run before webViewInstance is reassigned, so that it finishes the
		// previous instance. In the reverse order it would finish this new one and leave atView
		// false.
		CloseView();
		atView = true;
		webViewInstance = this;
		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
			@Override
			public void onViewInitFinished(boolean isX5Core) {
				Log.d("app", " onViewInitFinished is " + isX5Core);
			}

			@Override
			public void onCoreInitFinished() {
				Log.d("app", " onCoreInitFinished is ");
			}
		};
		// Starts the X5 core initialization, and both callbacks only log the outcome.
		QbSdk.initX5Environment(this, cb);

		super.onCreate(savedInstanceState);
		
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// The keyboard starts hidden, and when it shows, the window resizes instead of being
		// covered.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		init(); 

	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		WindowManager wm = this.getWindowManager();
		// The deprecated Display getters give the full display size, which sizes the layout and
		// every margin below.
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		Log.v("Unity", "width  " + width);
		Log.v("Unity", "height  " + height);
		FrameLayout layout = new FrameLayout(this);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);
		layout.setLayoutParams(lp);

		tencent_webview = new WebView(this);
		// The new view is also stored in CallBack.curWebView, so that class reaches the same
		// instance.
		CallBack.curWebView = tencent_webview;
		// The view starts at WRAP_CONTENT, and onPageFinished later sets its height to the display
		// height.
		FrameLayout.LayoutParams paramsWebView = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsWebView.setMargins(0, 0, 0, 0);
		tencent_webview.setLayoutParams(paramsWebView);
		tencent_webview.setVisibility(View.VISIBLE);

		WebSettings webSettings = tencent_webview.getSettings();
		webSettings.setSupportMultipleWindows(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setAllowContentAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setGeolocationEnabled(true);
		// getDir creates the app-private "databases" directory if it is missing, and geolocation
		// data is kept there.
		webSettings.setGeolocationDatabasePath(getDir("databases", MODE_PRIVATE).getPath());
		 
		webSettings.setDomStorageEnabled(true);

		tencent_webview.setWebViewClient(new WebViewClient() {
			// every navigation that an app opens is handed to it and the web view is closed
			public boolean shouldOverrideUrlLoading(WebView view,
					String address) {
				Log.v("Unity", "shouldOverrideUrlLoading  " + address);
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(address);
				intent.setData(content_url);
				// Both branches return true, so the WebView never loads a navigated link itself.
				// When no activity can handle the address, the link is dropped and the view stays
				// open.
				try {
					CherishWebView.this.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					return true;
				}
				CloseView();
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.v("Unity", "onReceivedError  ");
			}
			
			@Override public void onPageFinished(WebView view, String url) {
		         super.onPageFinished(view, url); 
		         ViewGroup.LayoutParams linearParams = tencent_webview.getLayoutParams();
		          // This runs after every page load, so each page is stretched to the full display
		          // height captured in init.
		          linearParams.height = height;
		          tencent_webview.setLayoutParams(linearParams);

		     } 

		});
		JsInteraction jsInteraction = new JsInteraction();
		jsInteraction.cur_webview = tencent_webview;
		// The page's script reaches the JsInteraction methods under the name "android".
		tencent_webview.addJavascriptInterface(jsInteraction, "android");
		layout.addView(tencent_webview);
		
		tencent_webview.loadUrl(Lurl);
		
		FrameLayout.LayoutParams paramsBack = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsBack.setMargins(0, 0, 0, height-30);
		TextView tv = new TextView(this);
		tv.setBackgroundColor(Color.BLACK);
		// The strip's width comes from this blank text, since its width is WRAP_CONTENT.
		tv.setText("                                                                                                                                                                                                                                                                                          ");
		tv.setLayoutParams(paramsBack);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Margins come from the display size. With a 1080 x 1920 display the close button gets a
		// right margin of 1060 and a bottom margin of 1900, and the up button gets a left margin
		// of 1060.
		params.setMargins(0, 0, width-20, height-20);
		TextView btn = new TextView(this);
		btn.setText("<返回游戏");
		btn.setBackgroundColor(Color.TRANSPARENT);
		btn.setTextColor(Color.WHITE);
		btn.setLayoutParams(params);
        btn.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View view) {  
            	CloseView();
            }  
        });
        
		FrameLayout.LayoutParams paramsBtn = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsBtn.setMargins(width - 20, 0, 0, height-20);
		TextView btnUp = new TextView(this);
		btnUp.setText("^上一页");
		btnUp.setBackgroundColor(Color.TRANSPARENT);
		btnUp.setTextColor(Color.WHITE);
		btnUp.setLayoutParams(paramsBtn);
        btnUp.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View view) {  
            	// The button, the back key and callWebView all follow the same rule: go back when
            	// history exists, otherwise close.
            	if(tencent_webview.canGoBack())
                {
            		tencent_webview.goBack();
            		Lurl = tencent_webview.getUrl();
                }
                else
                {
                	CloseView();
                }
            }  
        });

		// FrameLayout draws later children on top, so the strip covers the web view and the two
		// buttons sit above the strip.
		layout.addView(tv);
		layout.addView(btn);
		layout.addView(btnUp);
		Log.v("Unity", "addViewEnd");
		setContentView(layout);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here, and every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (tencent_webview.canGoBack()) {
				tencent_webview.goBack();
				Lurl = tencent_webview.getUrl();
			} else {
				CloseView();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public static boolean AtWebView()
	{
		return atView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		tencent_webview.onPause();
		tencent_webview.pauseTimers();
	}

	@Override
	public void onResume() {
		super.onResume();
		tencent_webview.resumeTimers();
		tencent_webview.onResume();
	}

	@Override
	protected void onDestroy() {
		tencent_webview.destroy();
		tencent_webview = null;
		super.onDestroy();
	}


	/**
	 * The page's script calls these methods. cur_webview must be assigned before the script calls
	 * callWebView.
	 */
	public static class JsInteraction {
		public WebView cur_webview;
		@JavascriptInterface
		public void callWebView(String message)
		{
			Log.v("Unity", "JS - callWebView:"+message+" upUrl "+upUrl);
			// the page's script calls on the bridge's thread: the web view is used on its own
			cur_webview.post(new Runnable() {
				public void run() {
					Log.v("Unity", "JS - callWebView: entry");
					if (cur_webview.canGoBack()) {
						Log.v("Unity", "JS - callWebView: cangoback");
						cur_webview.goBack();
						Lurl = cur_webview.getUrl();
					} else {
						CloseView();
					}
				}
			});

		}

		@JavascriptInterface
		public void login(){
			Log.v("Unity", "JS - login");
			CherishUtility.CallUnityMessage("login");
		};
		@JavascriptInterface
		public void pay(String productName,int price,String dest,String channel,String order,String extra)
		{
			Log.v("Unity", "JS - pay");
			// For example, pay("Gem", 6, "d", "c", "o", "e") sends
			// {"func":"pay","productName":"Gem","price":6,"dest":"d","channel":"c","order":"o","extra":"e"},
			// and price is unquoted because it arrives boxed as an Integer.
			CherishUtility.CallUnityMessage("pay", "productName", productName, "price", price, "dest", dest, "channel", channel, "order", order, "extra", extra);
		}
		@JavascriptInterface
		public void consumption(int beeCoin)
		{
			Log.v("Unity", "JS - consumption");
			// beeCoin is boxed as an Integer and so is sent unquoted, as in
			// {"func":"consumption","beeCoin":3}.
			CherishUtility.CallUnityMessage("consumption", "beeCoin", beeCoin);
		}
	}
}
