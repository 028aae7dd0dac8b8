/*
 * Checks MyWebViewActivity opened with a shop page as intent_url. It covers the title, the refresh
 * and back buttons, link routing shared with the main screen, the redirect away from a bare IP
 * address, the links that close the screen, the hand-off to WeChat Pay, and the chrome client's
 * geolocation prompt and storage quotas. It reuses HOME, web and client from MainActivityTest.
 */
package com.ralromex.web;

import static com.ralromex.web.MainActivityTest.HOME;
import static com.ralromex.web.MainActivityTest.client;
import static com.ralromex.web.MainActivityTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralromex.web.wxapi.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyWebViewActivityTest {
	private static final String PAGE = HOME + "shop.php?v=n&id=3";

	/**
	 * Every test starts here, and the activity must load intent_url when it is created.
	 */
	private MyWebViewActivity open() {
		Intent intent = new Intent().putExtra("intent_url", PAGE);
		return Robolectric.buildActivity(MyWebViewActivity.class, intent).setup().get();
	}

	@Test
	public void showsItsPageAndTitleRefreshesAndGoesBack() {
		MyWebViewActivity activity = open();
		WebView web = web(activity);
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

		// The page title reaches the header TextView only once the main looper has run.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "店铺");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("店铺", ((TextView) activity.findViewById(R.id.page_title_text)).getText().toString());

		// Refresh reloads the last URL routed through the client, not one loaded directly on the
		// view: goods.php is remembered and other.php is not.
		assertTrue(client(activity).shouldOverrideUrlLoading(web, HOME + "goods.php?id=5"));
		web.loadUrl(HOME + "other.php");
		activity.findViewById(R.id.refreshBtn).performClick();
		assertEquals(HOME + "goods.php?id=5", shadowOf(web).getLastLoadedUrl());

		activity.findViewById(R.id.btnBack).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void linksDialDownloadReportVersionAndRedirect() {
		MyWebViewActivity activity = open();
		WebView web = web(activity);
		WebViewClient client = client(activity);

		// tel: links open the dialer, and download links open their url parameter, as on the main
		// screen.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:4008001234"));
		assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(client.shouldOverrideUrlLoading(web, HOME + "download?url=http://files.example/a.apk"));
		assertEquals("http://files.example/a.apk", shadowOf(activity).getNextStartedActivity().getDataString());

		client.shouldOverrideUrlLoading(web, HOME + "user.php");
		assertEquals(HOME + "user.php?ver=1.1&app=android", shadowOf(web).getLastLoadedUrl());

		// A link to index.php at a bare IP address is sent to HOME instead, and the screen stays
		// open.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://203.0.113.10/mobile/index.php"));
		assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void payDoneAndCloseLinksLeaveTheScreen() {
		MyWebViewActivity paid = open();
		assertTrue(client(paid).shouldOverrideUrlLoading(web(paid), HOME + "pay.php?ok=1"));
		assertTrue(paid.isFinishing());

		MyWebViewActivity closed = open();
		client(closed).shouldOverrideUrlLoading(web(closed), "http://close");
		assertTrue(closed.isFinishing());
	}

	@Test
	public void payLinkStartsWeChatPayWithTheOrderId() {
		MyWebViewActivity activity = open();
		// onlinepaytype=1 routes to PayActivity, which receives the orderid parameter as order_id.
		client(activity).shouldOverrideUrlLoading(web(activity),
				"http://pay.php?orderid=88&ordersn=SN88&price=9.90&onlinepaytype=1");

		Intent pay = shadowOf(activity).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("88", pay.getStringExtra("order_id"));
	}

	@Test
	public void asksBeforeGrantingGeolocationAndDoublesStorageQuotas() {
		MyWebViewActivity activity = open();
		WebChromeClient chrome = shadowOf(web(activity)).getWebChromeClient();
		final List<Boolean> answers = new ArrayList<Boolean>();
		GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
			public void invoke(String origin, boolean allow, boolean retain) {
				answers.add(allow && HOME.equals(origin));
			}
		};
		// No answer is given until a dialog button is clicked: positive grants and negative
		// refuses. The callback records allow only when the origin is HOME.
		chrome.onGeolocationPermissionsShowPrompt(HOME, callback);
		assertTrue(answers.isEmpty());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		chrome.onGeolocationPermissionsShowPrompt(HOME, callback);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(true, false), answers);

		final long[] quota = new long[1];
		WebStorage.QuotaUpdater updater = new WebStorage.QuotaUpdater() {
			public void updateQuota(long newQuota) {
				quota[0] = newQuota;
			}
		};
		// Both quota callbacks grant twice the size asked for: an estimate of 300 gives 600, and a
		// requirement of 500 gives 1000.
		chrome.onExceededDatabaseQuota(HOME, "db", 100, 300, 400, updater);
		assertEquals(600, quota[0]);
		chrome.onReachedMaxAppCacheSize(500, 100, updater);
		assertEquals(1000, quota[0]);
	}
}
