/*
 * Static helpers: one splits a URL's query into a map from name to value, one tests for a null or
 * empty string, and one converts dp to pixels using the screen density.
 */
package com.ralromex.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class StringUtil {

	/**
	 * 取出 url 中 ? 之后的参数
	 * 
	 * @return 参数名到参数值，没有参数时为空
	 */
	public static Map<String, String> url2Params2(String url) {
		Map<String, String> map = new HashMap<String, String>();
		int start = url.indexOf('?');
		if (start < 0) {
			return map;
		}
		for (String pair : url.substring(start + 1).split("&")) {
			int eq = pair.indexOf('=');
			// Pairs with no '=' or with an empty name are skipped, so "a?x=1&=2&y" gives only x=1;
			// a repeated name keeps its last value.
			if (eq > 0) {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return map;
	}

	public static boolean isNull(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * dp 转为像素
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
