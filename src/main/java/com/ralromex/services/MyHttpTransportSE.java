/*
 * Passes both arguments unchanged to the ksoap2 HttpTransportSE constructor and overrides nothing.
 */
package com.ralromex.services;

import org.ksoap2.transport.HttpTransportSE;

/**
 * 应用的 HttpTransportSE：服务地址和超时（毫秒）
 */
public class MyHttpTransportSE extends HttpTransportSE {

	public MyHttpTransportSE(String url, int timeout) {
		super(url, timeout);
	}
}
