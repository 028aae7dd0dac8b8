/*
 * Checks MainActivity under Robolectric, mostly by calling its web view's WebViewClient directly.
 * It covers launch, page finish, load errors with retry, link routing, the version parameters on
 * user-centre links and the back button. The static helpers idleUntil, web and client are also
 * used by the other test classes in this package, so changing them affects those classes too.
 */
package com.ralromex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;

import com.ralromex.view.ProgressWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static final String HOME = "http://mall.shop.example/mobile/";

	/** Runs the main looper until the condition holds: the progress bar and the pay screens answer from threads. */
	static void idleUntil(Callable<Boolean> condition) throws Exception {
		// The limit is ten seconds of wall-clock time. Each pass sleeps 10 ms to let the other
		// thread work, then runs whatever that thread posted to the main looper.
		long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
		while (!condition.call()) {
			assertTrue("timed out", System.nanoTime() < deadline);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static ProgressWebView web(KMActivity activity) {
		return (ProgressWebView) activity.findViewById(R.id.web);
	}

	static WebViewClient client(KMActivity activity) {
		return shadowOf(web(activity)).getWebViewClient();
	}

	@Test
	public void launchShowsSplashClearsSessionCookiesAndLoadsHomeWithRisingBar() throws Exception {
		// A cookie with no expiry, set before launch, must be gone after setup.
		CookieManager.getInstance().setCookie(HOME, "session=1");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash.isShowing());
		assertNull(CookieManager.getInstance().getCookie(HOME));
		final ProgressWebView web = web(activity);
		assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
		// Progress comes from a separate thread, so the test waits in real time until a value
		// above zero reaches the bar.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return web.progressbar.getProgress() > 0;
			}
		});

		// The splash is removed exactly 2000 ms of looper time after launch: it still shows at
		// 1900 ms and is gone at 2000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(1900, TimeUnit.MILLISECONDS);
		assertTrue(splash.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		assertFalse(splash.isShowing());
	}

	@Test
	public void finishedPageHidesBarAndLoadsImages() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ProgressWebView web = web(activity);
		assertTrue(web.getSettings().getBlockNetworkImage());

		// Runs the client's page-start and page-finish callbacks as a successful load would.
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		client(activity).shouldOverrideUrlLoading(web, HOME + "goods.php?id=5");
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.GONE, web.progressbar.getVisibility());
		assertFalse(web.getSettings().getBlockNetworkImage());
	}

	@Test
	public void loadErrorShowsErrorPageWhoseRetryReloadsTheFailedPage() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ProgressWebView web = web(activity);
		String failed = HOME + "goods.php?id=7";

		client(activity).onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", failed);
		assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
		// The asset must call window.demo.clickOnAndroid(), the JavaScript bridge whose Java side
		// is called next.
		InputStream page = activity.getAssets().open("error.html");
		assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next()
				.contains("window.demo.clickOnAndroid()"));

		((ProgressWebView.JSNotify) shadowOf(web).getJavascriptInterface("demo")).clickOnAndroid();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(failed, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void linksOpenTheSecondScreenDialerAndDownloadsOrLoadInPlace() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ProgressWebView web = web(activity);
		WebViewClient client = client(activity);

		// Each routed link returns true and starts one intent, read in order with
		// getNextStartedActivity. A shop.php link with v=n opens MyWebViewActivity with the URL as
		// intent_url.
		assertTrue(client.shouldOverrideUrlLoading(web, HOME + "shop.php?v=n&id=3"));
		Intent second = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyWebViewActivity.class.getName(), second.getComponent().getClassName());
		assertEquals(HOME + "shop.php?v=n&id=3", second.getStringExtra("intent_url"));

		assertTrue(client.shouldOverrideUrlLoading(web, "tel:4008001234"));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());

		// A download link opens its url parameter with ACTION_VIEW. An empty url parameter still
		// consumes the link but starts nothing.
		assertTrue(client.shouldOverrideUrlLoading(web, HOME + "download?url=http://files.example/a.apk"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://files.example/a.apk", view.getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web, HOME + "download?url="));
		assertNull(shadowOf(activity).getNextStartedActivity());

		assertTrue(client.shouldOverrideUrlLoading(web, HOME + "goods.php?id=5"));
		assertEquals(HOME + "goods.php?id=5", shadowOf(web).getLastLoadedUrl());
		assertEquals(HOME + "goods.php?id=5", activity.URL);
	}

	@Test
	public void userCentreLinksReportTheAppVersion() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ProgressWebView web = web(activity);

		// user.php links gain ver=1.1 and app=android, joined with ? or with & depending on
		// whether a query already exists.
		client(activity).shouldOverrideUrlLoading(web, HOME + "user.php");
		assertEquals(HOME + "user.php?ver=1.1&app=android", shadowOf(web).getLastLoadedUrl());
		client(activity).shouldOverrideUrlLoading(web, HOME + "user.php?act=order_list");
		assertEquals(HOME + "user.php?act=order_list&ver=1.1&app=android",
				shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void backGoesBackInHistoryThenLeavesOnASecondQuickPress() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowWebView web = shadowOf(web(activity));
		// With history present, the first back press goes back in the web view. An immediate
		// second press finishes the activity instead of going back again.
		web.setCanGoBack(true);

		activity.onBackPressed();
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertEquals(1, web.getGoBackInvocations());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backAfterAPaymentLoadsHomeOnce() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowWebView web = shadowOf(web(activity));
		// A WeChat pay link (onlinepaytype=1) starts the pay screen for a result. Answering it
		// with 1002 and an Order_Id sets up the next back press.
		client(activity).shouldOverrideUrlLoading(web(activity),
				"http://pay.php?orderid=9&ordersn=S9&price=1&onlinepaytype=1");
		Intent pay = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(pay, 1002, new Intent().putExtra("Order_Id", "9"));
		web(activity).loadUrl(HOME + "goods.php?id=1");

		// The first back press after a payment loads home, even though another page followed, and
		// does not finish; the next back press goes back in history as usual.
		activity.onBackPressed();
		assertEquals(HOME, web.getLastLoadedUrl());
		assertFalse(activity.isFinishing());

		web.setCanGoBack(true);
		activity.onBackPressed();
		assertEquals(1, web.getGoBackInvocations());
	}
}
