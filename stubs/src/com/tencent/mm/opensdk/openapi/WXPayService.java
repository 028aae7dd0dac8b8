/*
 * STAND-IN, not WeChat Pay. The real billing service is not rebuilt here: this
 * stand-in reaches no server, takes no money and answers every order unpaid.
 * Only a test's own call to setPaid(true) may make it answer paid.
 */
package com.tencent.mm.opensdk.openapi;

/**
 * pay ignores both arguments and returns the flag setPaid last stored.
 */
public final class WXPayService {

	private static boolean paid;

	public static void setPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	/** Asks to pay the order; true when the service reports it paid. */
	public static boolean pay(String ordersn, String price) {
		return paid;
	}
}
