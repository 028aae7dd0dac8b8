/*
 * A WebView that draws its own horizontal progress bar and animates it from a background thread.
 * loadUrl resets progress and starts the thread, which posts ticks to a main-thread handler; the
 * handler advances the bar, more slowly as it climbs, and stops the loop once progress reaches 90.
 * The constructor configures caching and storage and registers a JavaScript object named "demo"
 * whose clickOnAndroid reloads the stored url.
 */
package com.ralromex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ralromex.web.R;

@SuppressLint("SetJavaScriptEnabled")
public class ProgressWebView extends WebView {

	private volatile int progress = 0;
	private volatile boolean isRun = true;
	private long timeInterval = 20L;
	public ProgressBar progressbar;
	private Thread thread;
	private String url;
	private MyWebViewClient mWebViewClient;

	@SuppressWarnings("deprecation")
	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		progressbar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		// The bar is 10 pixels tall and placed with absolute x/y layout params, so onScrollChanged
		// can reposition it.
		progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				10, 0, 0));
		progressbar.setProgressDrawable(this.getResources().getDrawable(
				R.drawable.progressbar));
		addView(progressbar);

		mWebViewClient = new MyWebViewClient(this,context);

		setWebViewClient(mWebViewClient);
		getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// 开启 DOM storage API 功能
		getSettings().setDomStorageEnabled(true);
		
		// 开启 web 缓存功能
		getSettings().setBlockNetworkImage(true);
		getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = context.getDir("cache", Context.MODE_PRIVATE).getPath();
		getSettings().setAppCachePath(appCachePath);
		getSettings().setAllowFileAccess(true);
		getSettings().setAppCacheEnabled(true);
		getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// 开启 database storage 功能
		getSettings().setDatabaseEnabled(true); 
		
		// Registers the bridge with the client's preUrl; a later initJava call overwrites the url
		// the bridge loads.
		initJava(mWebViewClient.preUrl);

	}

	/**
	 * Moves the bar to the scroll offset so it stays at the visible top-left instead of scrolling
	 * away with the page.
	 */
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		LayoutParams lp = (LayoutParams) progressbar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressbar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public void initJava(String url) {
		this.url = url;
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new JSNotify(), "demo");
	}

	public class JSNotify {
		@JavascriptInterface
		public void clickOnAndroid() {
			// JavaScript interface methods are called off the UI thread, so the load is posted to
			// the handler's main thread.
			myhandler.post(new Runnable() {
				@Override
				public void run() {
					loadUrl(url);
				}
			});
		}

	}

	/**
	 * 监听进度的变化，并相应的改变
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// The thread only requests ticks; progress itself is changed on the handler, so the
			// loop ends one tick after the handler clears isRun.
			while (isRun) {
				if (progress < 90) {
					Message msg = myhandler.obtainMessage();
					msg.what = 0;
					myhandler.sendMessage(msg);
				} else {
					// 当加载到90%的时候很可能要卡好久，这里定个标签。
					Message msg = myhandler.obtainMessage();
					msg.what = 1;
					myhandler.sendMessage(msg);
				}

				try {
					Thread.sleep(timeInterval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The interval grows with progress: below 40 each tick waits 20 ms, and from 41 to 59
			// it waits 40 ms. Above 60 it waits 60 ms, while exactly 40 or 60 keep the previous
			// interval.
			switch (msg.what) {
			case 0:
				// 这里进度增长的时候，时间间隔在不停的增长。也就是越走越慢
				if (progress < 40) {
					timeInterval = 20;
				} else if (progress > 40 && progress < 60) {
					timeInterval = 40;
				} else if (progress > 60) {
					timeInterval = 60;
				}
				progress++;
				progressbar.setProgress(progress);

				break;
			case 1:
				// 当加载到百分之九十的时候，停止刷新操作
				isRun = false;
				break;
			}
		}
	};

	public void loadUrl(String url) {
		progress = 0;
		isRun = true;
		// A still-running thread is reused rather than doubled, and because progress and isRun are
		// reset first, it simply restarts from zero.
		if (thread == null || !thread.isAlive()) {
			thread = new Thread(runnable);
			thread.start();
		}
		super.loadUrl(url);
	}

}
