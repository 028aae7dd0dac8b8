/*
 * showOrder fills the pay_main layout with the intent's subject and body and the inherited price,
 * then binds the inherited payListener. requestPay is called on that listener's background thread
 * and returns AliPayService's answer.
 */
package com.ralromex.web.alipay;

import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.app.AliPayService;
import com.ralromex.web.R;
import com.ralromex.web.wxapi.PayActivity;

/**
 * 支付宝支付：与微信支付同样的流程，用自己的界面和支付服务
 */
public class AliPayActivity extends PayActivity {

	@Override
	protected void showOrder(Intent intent) {
		setContentView(R.layout.pay_main);
		((TextView) findViewById(R.id.product_subject)).setText(intent
				.getStringExtra("subject"));
		((TextView) findViewById(R.id.product_body)).setText(intent
				.getStringExtra("body"));
		((TextView) findViewById(R.id.product_price)).setText(price);
		findViewById(R.id.pay).setOnClickListener(payListener);
	}

	@Override
	protected boolean requestPay() {
		return AliPayService.pay(ordersn, price);
	}
}
