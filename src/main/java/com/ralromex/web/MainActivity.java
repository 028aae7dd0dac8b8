/*
 * Hosts the shop site in a ProgressWebView behind a timed splash screen, routing navigation
 * through a client that hands special URLs to other activities and records the page to reload in
 * URL. Payment links start PayActivity or AliPayActivity for a result. A result code of 1001 or
 * 1002 points URL at that order's detail page, which onResume then loads, and sets orderback so
 * the next Back returns to the home page.
 */
package com.ralromex.web;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ralromex.util.HandlerUtil;
import com.ralromex.util.SplashScreen;
import com.ralromex.util.StringUtil;
import com.ralromex.view.MyWebViewClient;
import com.ralromex.view.ProgressWebView;
import com.ralromex.web.alipay.AliPayActivity;
import com.ralromex.web.wxapi.PayActivity;

import java.util.Map;

public class MainActivity extends KMActivity{
	private ProgressWebView mWebView;
	private final String TAG = "km_qp";
	public String URL = "http://mall.shop.example/mobile/";
	private long mPressedTime = 0;
	private SplashScreen splashScreen;
	private boolean orderback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		splashScreen= new SplashScreen(this);
		// The splash is shown before super.onCreate and removed 2000 ms later by the posted
		// runnable.
		splashScreen.show(R.drawable.art_login_bg, 3);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		HandlerUtil.getInstance(MainActivity.this).postDelayed(new Runnable() {
			
			@Override
			public void run() {
				MainActivity.this.splashScreen.removeSplashScreen();
			}
		}, 2000);
		
		// Session cookies are cleared before the first load, so each launch starts a new session.
		clearCookie();
		mWebView = (ProgressWebView) this.findViewById(R.id.web);
		mWebView.initJava(URL);
		mWebView.setWebChromeClient(new MyWebChromeClient());
		// Replaces the client installed by the ProgressWebView constructor, so the routing rules
		// below apply.
		mWebView.setWebViewClient(new myWebViewClient(mWebView, this));
		mWebView.loadUrl(URL);
	}

	private class myWebViewClient extends MyWebViewClient {
		public myWebViewClient(ProgressWebView webview, Context context) {
			super(webview, context);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Checks run in order and the first match wins; a URL matching none falls through, is
			// loaded in this view and is remembered in URL.
			if (url.contains("php?v=n")) {
				Intent i = new Intent();
				i.putExtra("intent_url", url);
				i.setClass(MainActivity.this, MyWebViewActivity.class);
				startActivity(i);
				return true;
			} else if (url.contains("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
				return true;
			} else if (url.startsWith("http://pay.php")) {
				Map<String, String> map = StringUtil.url2Params2(url);
				// If the query yields no parameters, this branch falls through and the pay URL
				// itself is loaded.
				if (null != map && map.size() > 0) {
					String orderid = map.get("orderid");
					String ordersn = map.get("ordersn");
					String price = map.get("price");
					String onlinepaytype = map.get("onlinepaytype");
					Intent intent = new Intent();
					intent.putExtra("ordersn", ordersn);
					intent.putExtra("price", price);
					intent.putExtra("subject", "消费");
					intent.putExtra("order_id", orderid);
					intent.putExtra("body", "全维订单");
					// onlinepaytype "1" selects PayActivity and "2" selects AliPayActivity.
					if ("1".equals(onlinepaytype)) {
						intent.setClass(MainActivity.this, PayActivity.class);
					} else if ("2".equals(onlinepaytype)) {
						intent.setClass(MainActivity.this, AliPayActivity.class);
					}

					startActivityForResult(intent, 1000);
					return true;
				}
			} else if (url.contains("download?url=")) {
				// Everything after the marker becomes the target to view; a URL ending right at
				// the marker leaves an empty string, and the navigation is consumed without
				// action.
				int startIndex = url.indexOf("download?url=") + "download?url=".length();
				url = url.substring(startIndex);
				if (StringUtil.isNull(url)) {
					return true;
				}
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				startActivity(intent);
				return true;
			} else if (url.contains("user.php") && !url.contains("ver")) {
				String ver = getAppVersionName(MainActivity.this);
				StringBuffer temp = new StringBuffer();
				temp.append(url);
				if (!url.contains("?")) {
					temp.append("?");
				}
				if (!url.contains("=")) {
					temp.append("ver=").append(ver).append("&app=android");
				} else {
					temp.append("&ver=").append(ver).append("&app=android");
				}
				url = temp.toString();
			}
			// Error pages are never remembered; URL falls back to the home page instead.
			if (url.contains("error.html")) {
				URL = "http://mall.shop.example/mobile/";
			} else {
				URL = url;
			}
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is read only for these two result codes, and the order id comes from the "Order_Id"
		// extra.
		if (requestCode == 1000 && (resultCode == 1001 || resultCode == 1002)) {
			orderback = true;
			String orderID = data.getStringExtra("Order_Id");
			URL = "http://mall.shop.example/mobile/user.php?act=order_detail&order_id="
					+ orderID;
		}
		Log.i(TAG, "onActivityResult: " + URL);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onActivityResult runs before onResume on return, so the order-detail URL set there is
		// loaded here; any later resume while URL holds an order-detail page reloads it again.
		if (URL.contains("order_detail")) {
			mWebView.loadUrl(URL);
		}
	}

	@Override
	public void onBackPressed() {
		// After a payment result, the first Back goes to the home page instead of leaving.
		if (orderback) {
			Log.i(TAG, "onBackPressed222: " + URL);
			mWebView.loadUrl("http://mall.shop.example/mobile/");
			orderback = false;
		} else {

			long mNowTime = System.currentTimeMillis();
			// Presses more than 1000 ms apart step back through history, or exit when there is
			// none; a second press within 1000 ms exits even if history remains.
			if ((mNowTime - mPressedTime) > 1000) {
				mPressedTime = mNowTime;
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}
		}

	}

	private void clearCookie() {
		// 一般只需要清理SessionCookie
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();
	}

	private String getAppVersionName(Context context) {
		// Falls back to "1.0" when the package lookup throws or the version name is empty.
		String versionName = "1.0";
		try {
			String packageName = "com.ralromex.web";
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(packageName, 0);
			versionName = packageInfo.versionName;
			if (TextUtils.isEmpty(versionName)) {
				versionName = "1.0";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
