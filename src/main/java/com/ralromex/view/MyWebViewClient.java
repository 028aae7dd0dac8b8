/*
 * Drives the loads of a ProgressWebView. Its progress bar shows when a page starts and hides when
 * one finishes, and network images are unblocked on finish. A failed load records its URL in
 * preUrl and hands it to initJava before the bundled error page opens.
 */
package com.ralromex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient {

	private static final String ERROR_PAGE = "file:///android_asset/error.html";

	/** 加载失败的页面，错误页的“重新加载”再次打开它 */
	public String preUrl;
	private final ProgressWebView webview;

	public MyWebViewClient(ProgressWebView webview, Context context) {
		this.webview = webview;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loads every link in this same view, and returns true so the WebView does not load it a
		// second time.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		webview.progressbar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		webview.progressbar.setProgress(100);
		webview.progressbar.setVisibility(View.GONE);
		view.getSettings().setBlockNetworkImage(false);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		preUrl = failingUrl;
		webview.initJava(failingUrl);
		view.loadUrl(ERROR_PAGE);
	}
}
