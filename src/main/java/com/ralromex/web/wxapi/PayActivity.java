/*
 * Reads ordersn, price and order_id from the starting intent and shows the order. The pay button
 * runs requestPay on a new thread while a waiting dialog shows. The answer goes back to the UI
 * thread, where the dialog is dismissed, a toast reports success or failure and the activity
 * finishes with the order id. Subclasses replace showOrder and requestPay, but they must bind
 * payListener to their own pay button.
 */
package com.ralromex.web.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralromex.view.WaitingDialog;
import com.ralromex.web.KMActivity;
import com.ralromex.web.R;
import com.tencent.mm.opensdk.openapi.WXPayService;

/**
 * 微信支付：显示订单，支付后以 1001（已支付）或 1002（未支付）返回，带上 Order_Id
 */
public class PayActivity extends KMActivity {
	protected String ordersn;
	protected String price;
	private String orderId;
	private WaitingDialog waitingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		ordersn = intent.getStringExtra("ordersn");
		price = intent.getStringExtra("price");
		orderId = intent.getStringExtra("order_id");
		// showOrder runs only after the fields are set, because subclasses read price inside it.
		showOrder(intent);
	}

	protected void showOrder(Intent intent) {
		setContentView(R.layout.wxpay);
		((TextView) findViewById(R.id.product_subject_tv)).setText(intent
				.getStringExtra("subject"));
		((TextView) findViewById(R.id.product_price_tv)).setText(price);
		findViewById(R.id.pay_btn).setOnClickListener(payListener);
		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	protected final View.OnClickListener payListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			waitingDialog = WaitingDialog.createDialog(PayActivity.this);
			waitingDialog.setMessage(getString(R.string.paying));
			waitingDialog.show();
			new Thread() {
				@Override
				public void run() {
					final boolean paid = requestPay();
					// requestPay blocks, so it runs off the UI thread; the dialog, the toast and
					// finish must run back on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onPayResult(paid);
						}
					});
				}
			}.start();
		}
	};

	/** 向支付服务请求支付，在后台线程上执行 */
	protected boolean requestPay() {
		return WXPayService.pay(ordersn, price);
	}

	private void onPayResult(boolean paid) {
		waitingDialog.dismiss();
		Toast.makeText(this, paid ? R.string.successpay : R.string.failpay,
				Toast.LENGTH_SHORT).show();
		Intent data = new Intent();
		data.putExtra("Order_Id", orderId);
		setResult(paid ? 1001 : 1002, data);
		finish();
	}
}
