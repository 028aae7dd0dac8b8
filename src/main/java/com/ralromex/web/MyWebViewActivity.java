/*
 * Shows a page passed in the "intent_url" extra inside a ProgressWebView, with a title bar and
 * back and refresh buttons. Its client intercepts navigation: payment links launch PayActivity,
 * while close, phone and download links leave the view. Other URLs are loaded here and stored in
 * urlString, which refresh and onResume reload. Page titles travel from the chrome client through
 * a handler to the title text, and the chrome client also enlarges storage quotas and asks the
 * user about location requests.
 */
package com.ralromex.web;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ralromex.util.StringUtil;
import com.ralromex.view.MyWebViewClient;
import com.ralromex.view.ProgressWebView;
import com.ralromex.web.wxapi.PayActivity;

import java.util.Map;

public class MyWebViewActivity extends KMActivity {
	private final String TAG = "MyWebViewActivity";
	private ProgressWebView mWebView;
	private TextView tView_title;
	private Button btnBack;
	private String urlString;
	private String shopid;
	private Button refreshBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		shopid = this.getIntent().getStringExtra("intent_shopId");
		btnBack = (Button) this.findViewById(R.id.btnBack);
		// Scales the left compound drawable to 30dp square; index 0 must be set in the layout, or
		// this dereferences null.
		Drawable[] drawables = btnBack.getCompoundDrawables();
		drawables[0].setBounds(0, 0, StringUtil.dip2px(this, 30),
				StringUtil.dip2px(this, 30));
		btnBack.setCompoundDrawables(drawables[0], drawables[1], drawables[2],
				drawables[3]);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		refreshBtn = (Button) this.findViewById(R.id.refreshBtn);
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads whatever urlString last held, which the client updates on each routed
				// navigation.
				mWebView.loadUrl(urlString);
			}
		});

		urlString = this.getIntent().getStringExtra("intent_url");
		tView_title = (TextView) this.findViewById(R.id.page_title_text);
		mWebView = (ProgressWebView) this.findViewById(R.id.web);
		// The bridge keeps this initial URL; later navigations update urlString but not the
		// bridge.
		mWebView.initJava(urlString);
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new myWebViewClient(mWebView, this));
		Log.i(TAG, "WebView.loadUrl=" + urlString);
		mWebView.loadUrl(urlString);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the first start loads the same URL twice.
		// Returning from PayActivity reloads the latest page.
		mWebView.loadUrl(urlString);
	}

	@SuppressLint("HandlerLeak")
	private Handler myhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only message 1 carries a title, and a title that StringUtil.isNull rejects leaves
			// the previous text.
			switch (msg.what) {
			case 1:
				String title = msg.getData().getString("title");
				if (!StringUtil.isNull(title)) {
					tView_title.setText(title);
				}
				break;

			}
		}
	};

	private class myWebViewClient extends MyWebViewClient {
		public myWebViewClient(ProgressWebView webview, Context context) {
			super(webview, context);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// This success check comes before the generic pay.php branch, so a URL containing
			// "/pay.php?ok=1" closes the screen instead of starting a payment.
			if (url.contains("/pay.php?ok=1")) {
				MyWebViewActivity.this.onBackPressed();
				return true;
			} else if (url.startsWith("http://pay.php")) {
				Map<String, String> map = StringUtil.url2Params2(url);
				if (null != map && map.size() > 0) {
					String ordersn = map.get("ordersn");
					String orderId = map.get("orderid");
					String price = map.get("price");
					String onlinepaytype = map.get("onlinepaytype");
					Intent intent = new Intent();
					intent.putExtra("ordersn", ordersn);
					intent.putExtra("order_id", orderId);
					intent.putExtra("price", price);
					intent.putExtra("subject", "\ufffd\ufffd\ufffd\ufffd");
					intent.putExtra("body", "\ufffd\ufffd\ufffd\ufffd");
					// Only onlinepaytype "1" picks PayActivity here, and it is started without a
					// result request.
					if ("1".equals(onlinepaytype)) {
						intent.setClass(MyWebViewActivity.this, PayActivity.class);
					}
					startActivity(intent);
					return true;
				}
			} else if (url.contains("http://close")) {
				// Unlike the other branches this returns false, so the WebView still handles the
				// URL while the activity finishes.
				finish();
				return false;
			} else if (url.contains("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse(url));
				startActivity(intent);
				return true;
			}else if(url.contains("203.0.113.10")){
				// Navigation to this host is replaced by the shop home page and is not stored in
				// urlString.
				mWebView.loadUrl("http://mall.shop.example/mobile/");
				return true;
			} else if (url.contains("download?url=")) {
				int startIndex = url.indexOf("download?url=")
						+ "download?url=".length();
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
				String ver = getAppVersionName(MyWebViewActivity.this);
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

			// Every URL that reaches here, including a rewritten user.php one, becomes the refresh
			// and resume target.
			urlString = url;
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
			Message msg = myhandler.obtainMessage();
			msg.what = 1;
			Bundle data = new Bundle();
			data.putString("title", title);
			msg.setData(data);
			myhandler.sendMessage(msg);
		}

		/**
		 * 申请离线缓存和容量
		 */
		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the requested size; for example, a 4 MB requirement receives an 8 MB
			// quota.
			quotaUpdater.updateQuota(requiredStorage * 2);
		}

		@Override
		public void onExceededDatabaseQuota(String url,
				String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// Uses the same doubling, based on estimatedSize rather than currentQuota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}


		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The positive button grants and the negative denies; the final false means
					// the choice is not retained.
					callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
				}
			};
			new AlertDialog.Builder(MyWebViewActivity.this)
					.setMessage(origin + " 想要获取您的位置")
					.setPositiveButton("允许", answer)
					.setNegativeButton("拒绝", answer).show();
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}
	}

	private String getAppVersionName(Context context) {
		// Falls back to "1.0" when the lookup throws or the version name is empty.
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
