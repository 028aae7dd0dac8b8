/*
 * Builds MainActivity under Robolectric and prints four things: whether the splash dialog shows at
 * start and after two seconds of main-looper time, which URL the web view loaded last, and the
 * progress bar's value. It asserts nothing.
 */
package com.ralromex.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.ralromex.view.ProgressWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app in its host, Robolectric, and prints what the screen holds.
 * Not part of the test run: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog splash = ShadowDialog.getLatestDialog();
		ProgressWebView web = (ProgressWebView) activity.findViewById(R.id.web);
		System.out.println("splash showing at start: " + splash.isShowing());

		// The real sleep gives the bar's thread time to post progress. idleFor then advances the
		// looper clock, so queued and delayed messages run, including the one that hides the
		// splash.
		Thread.sleep(500); // the bar's own thread moves it on in real time
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		System.out.println("splash showing after 2 s: " + splash.isShowing());
		System.out.println("web view loaded: " + shadowOf(web).getLastLoadedUrl());
		System.out.println("progress bar: " + web.progressbar.getProgress() + "%");
	}
}
