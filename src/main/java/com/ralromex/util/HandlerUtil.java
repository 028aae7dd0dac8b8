/*
 * Makes the Handler on the first call from that Context's main looper, then returns that same
 * Handler to every later caller.
 */
package com.ralromex.util;

import android.content.Context;
import android.os.Handler;

/**
 * 主线程上唯一的 Handler
 */
public class HandlerUtil {

	private static Handler handler;

	public static Handler getInstance(Context context) {
		if (handler == null) {
			handler = new Handler(context.getMainLooper());
		}
		return handler;
	}
}
