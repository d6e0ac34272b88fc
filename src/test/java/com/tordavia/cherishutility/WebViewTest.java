/*
 * Robolectric tests of the in-game web page, all starting from the same setUp. The game activity
 * is launched and CherishUtility is asked to go to a shop URL. A CherishWebView is then built from
 * the intent that request made the game start, and the main looper is drained. Each test reaches
 * the platform WebView through CallBack.curWebView and its shadow, then checks the loaded URL, the
 * layout's buttons, link handling, or the JavaScript bridge registered as "android".
 */
package com.tordavia.cherishutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belromex.game.CallBack;
import com.tencent.tmgp.groom.GameMessages;
import com.tencent.tmgp.groom.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
	private Activity game;
	private CherishWebView page;
	private android.webkit.WebView sysWebView;

	@Before
	public void setUp() throws Exception {
		game = Start.launch();
		CherishUtility.PutGotoWebView("http://127.0.0.1:8080/shop.html");
		// The page is built from the intent the game activity was asked to start, not a fresh one,
		// so it carries whatever PutGotoWebView put in it.
		page = Robolectric.buildActivity(CherishWebView.class, shadowOf(game).getNextStartedActivity()).setup().get();
		// Runs everything posted to the main thread during setup, so the tests see the page after
		// its queued work, such as the first load.
		shadowOf(Looper.getMainLooper()).idle();
		sysWebView = (android.webkit.WebView) CallBack.curWebView.getView();
	}

	@Test
	public void pageWithControlsAndBackToTheGame() {
		assertEquals("http://127.0.0.1:8080/shop.html", shadowOf(sysWebView).getLastLoadedUrl());
		assertTrue(CherishUtility.AtWebView());
		// The first child of the content root is the page's own layout. The test expects four
		// children: index 2 is the back-to-game button and index 3 is the previous-page button.
		ViewGroup layout = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(4, layout.getChildCount());
		View backToGame = layout.getChildAt(2), previousPage = layout.getChildAt(3);
		assertTrue(backToGame instanceof TextView && backToGame.hasOnClickListeners() && backToGame.isShown());
		assertTrue(previousPage instanceof TextView && previousPage.hasOnClickListeners() && previousPage.isShown());
		backToGame.performClick();
		assertFalse(CherishUtility.AtWebView());
		assertTrue(page.isFinishing());
	}

	@Test
	public void linkOpensInTheSystemBrowser() {
		// a link that no app opens keeps the page
		shadowOf(page.getApplication()).checkActivities(true);
		// With checkActivities on, starting an intent that no installed activity resolves fails
		// instead of being recorded. The page must survive that.
		shadowOf(sysWebView).getWebViewClient().shouldOverrideUrlLoading(sysWebView, "nosuchapp://open");
		assertFalse(page.isFinishing());
		// Turned off again so the next intent is only recorded and can be read back with
		// getNextStartedActivity.
		shadowOf(page.getApplication()).checkActivities(false);

		shadowOf(sysWebView).getWebViewClient().shouldOverrideUrlLoading(sysWebView, "http://127.0.0.1:8080/news.html");
		// Returns the latest intent the page started, which here must be the ACTION_VIEW for the
		// http link.
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://127.0.0.1:8080/news.html"), browser.getData());
	}

	@Test
	public void pageScriptClosesThePageOnTheMainThread() throws Exception {
		final CherishWebView.JsInteraction bridge = (CherishWebView.JsInteraction) shadowOf(sysWebView).getJavascriptInterface("android");
		// The bridge is called from a worker thread, as page scripts are. After join, the page
		// must still be open, which shows that close was posted to the main thread rather than run
		// in place.
		Thread script = new Thread(() -> bridge.callWebView("close"));
		script.start();
		script.join();
		assertFalse(page.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.isFinishing());
	}

	@Test
	public void pagePaysThroughTheGameAndGetsItsAnswer() {
		CherishWebView.JsInteraction bridge = (CherishWebView.JsInteraction) shadowOf(sysWebView).getJavascriptInterface("android");
		// The price 600 must appear as a JSON number and the other arguments as strings, in this
		// order, in the first message sent to the game under "Mobile Listener.onMobileJavaCall".
		bridge.pay("gem pack", 600, "room 7", "wechat", "A1001", "first");
		assertEquals("{\"func\":\"pay\",\"productName\":\"gem pack\",\"price\":600,\"dest\":\"room 7\",\"channel\":\"wechat\",\"order\":\"A1001\",\"extra\":\"first\"}",
				GameMessages.to("Mobile Listener.onMobileJavaCall").get(0));
		// The game's answer reaches the page only after the looper runs, as a "javascript:" URL
		// wrapping the call text unchanged.
		CallBack.GameCallBack("payBack({\"resultCode\":\"1\"})");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:payBack({\"resultCode\":\"1\"})", shadowOf(sysWebView).getLastLoadedUrl());
	}
}
