/*
 * Runs the whole payment round trip. A pay link on MainActivity starts a pay screen for request
 * 1000, and the test builds that screen from the captured intent and presses pay. It then waits
 * for the answer from the pay thread, feeds the result code and intent back to the stopped main
 * screen, and resumes that screen. The pay services answer unpaid unless a test calls
 * setPaid(true), and the @After method resets both, so the static flag cannot carry into later
 * tests.
 */
package com.ralromex.web;

import static com.ralromex.web.MainActivityTest.HOME;
import static com.ralromex.web.MainActivityTest.client;
import static com.ralromex.web.MainActivityTest.idleUntil;
import static com.ralromex.web.MainActivityTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.animation.Animation;
import android.widget.TextView;

import com.alipay.sdk.app.AliPayService;
import com.ralromex.view.WaitingDialog;
import com.ralromex.web.alipay.AliPayActivity;
import com.ralromex.web.wxapi.PayActivity;
import com.tencent.mm.opensdk.openapi.WXPayService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private static final String ORDER_PAGE = HOME + "user.php?act=order_detail&order_id=";

	/**
	 * These fields are shared between payScreen and answer, so payScreen must run first in each
	 * test.
	 */
	private ActivityController<MainActivity> main;
	private Intent link;

	@After
	public void answerUnpaidAgain() {
		WXPayService.setPaid(false);
		AliPayService.setPaid(false);
	}

	/** A pay link on the main screen starts this pay screen for request 1000. */
	private <T extends Activity> T payScreen(String onlinepaytype, Class<T> screenClass) {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		client(main.get()).shouldOverrideUrlLoading(web(main.get()), "http://pay.php?orderid=88"
				+ "&ordersn=SN88&price=9.90&onlinepaytype=" + onlinepaytype);
		// onlinepaytype 1 must give PayActivity and 2 must give AliPayActivity, both started for a
		// result with request code 1000.
		ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(1000, started.requestCode);
		assertEquals(screenClass.getName(), started.intent.getComponent().getClassName());
		link = started.intent;
		// Pausing and stopping main puts it in the background while the pay screen is in front.
		main.pause().stop();
		return Robolectric.buildActivity(screenClass, link).setup().get();
	}

	/** Waits for the service's answer to the pay button and hands the result back to the main screen. */
	private ShadowActivity answer(final Activity screen) throws Exception {
		// The pay screen finishes on the UI thread only after the service thread answers, so a
		// finishing screen means the answer has been delivered.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		ShadowActivity result = shadowOf(screen);
		// Once the result is delivered and main restarts, main is expected to show ORDER_PAGE
		// followed by the returned Order_Id.
		shadowOf(main.get()).receiveResult(link, result.getResultCode(), result.getResultIntent());
		main.restart().resume();
		return result;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void weChatPayShowsTheOrderEndsUnpaidAndBringsTheOrderPage() throws Exception {
		PayActivity screen = payScreen("1", PayActivity.class);
		// The link carries no subject, so this text comes from the intent main builds: 消费 for
		// WeChat, and body 全维订单 for Alipay.
		assertEquals("消费", text(screen, R.id.product_subject_tv));
		assertEquals("9.90", text(screen, R.id.product_price_tv));

		screen.findViewById(R.id.pay_btn).performClick();
		ShadowActivity result = answer(screen);

		assertEquals(1002, result.getResultCode());
		assertEquals("88", result.getResultIntent().getStringExtra("Order_Id"));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals(ORDER_PAGE + "88", shadowOf(web(main.get())).getLastLoadedUrl());
	}

	@Test
	public void paidAnswerGives1001() throws Exception {
		PayActivity screen = payScreen("1", PayActivity.class);
		// The flag is set after the screen is built and before the click, because it is read only
		// when requestPay runs on its thread.
		WXPayService.setPaid(true);

		screen.findViewById(R.id.pay_btn).performClick();
		assertEquals(1001, answer(screen).getResultCode());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alipayShowsTheOrderEndsUnpaidAndBringsTheOrderPage() throws Exception {
		AliPayActivity screen = payScreen("2", AliPayActivity.class);
		assertEquals("全维订单", text(screen, R.id.product_body));
		assertEquals("9.90", text(screen, R.id.product_price));

		screen.findViewById(R.id.pay).performClick();
		assertEquals(1002, answer(screen).getResultCode());
		assertEquals(ORDER_PAGE + "88", shadowOf(web(main.get())).getLastLoadedUrl());
	}

	@Test
	public void waitingDialogTurnsAndSaysPayingUntilTheAnswer() throws Exception {
		PayActivity screen = payScreen("1", PayActivity.class);
		screen.findViewById(R.id.pay_btn).performClick();

		Dialog dialog = ShadowDialog.getLatestDialog();
		// While the request is pending, a WaitingDialog shows the paying message and an endlessly
		// repeating animation; it must be gone once the answer arrives.
		assertTrue(dialog instanceof WaitingDialog && dialog.isShowing());
		assertEquals("正在支付…", ((TextView) dialog.findViewById(R.id.message3)).getText().toString());
		Animation turn = dialog.findViewById(R.id.imgCarman).getAnimation();
		assertEquals(Animation.INFINITE, turn.getRepeatCount());

		answer(screen);
		assertFalse(dialog.isShowing());
	}
}
