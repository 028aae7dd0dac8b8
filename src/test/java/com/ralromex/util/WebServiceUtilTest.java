package com.ralromex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import kmqp.services.MyOutService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class WebServiceUtilTest {
	private static HttpServer service;

	@BeforeClass
	public static void startService() throws Exception {
		service = MyOutService.start(0);
	}

	@AfterClass
	public static void stopService() {
		service.stop(0);
	}

	private static String url(int port) {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port
				+ MyOutService.PATH;
	}

	@Test
	public void returnsTheFirstResultPropertyBuiltFromTheCall() {
		Object data = new WebServiceUtil().getData(url(service.getAddress().getPort()), "getOrder",
				new String[] { "orderid", "price" }, new Object[] { "88", 9.9 }, 5000);
		assertEquals("getOrder:88,9.9", data);
	}

	@Test
	public void faultAnswerGivesMinusOneAndLogsTheFault() {
		// a control character is no XML character: the service can't read the request
		Object data = new WebServiceUtil().getData(url(service.getAddress().getPort()), "getOrder",
				new String[] { "orderid" }, new Object[] { "\u0001" }, 5000);
		assertEquals("-1", data);
		assertTrue(ShadowLog.getLogsForTag("web_error").get(0).msg.startsWith("can't read the request"));
	}

	@Test
	public void nothingListeningGivesMinusOne() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		assertEquals("-1", new WebServiceUtil().getData(url(port), "getOrder",
				new String[] {}, new Object[] {}, 2000));
	}
}
