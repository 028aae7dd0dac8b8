/*
 * Builds a SOAP request from parallel name and value arrays and sends it through MyHttpTransportSE
 * to the given endpoint, or to a default one. It returns the first property of the response body,
 * or the string "-1" if the call throws.
 */
package com.ralromex.util;

import android.util.Log;

import com.ralromex.services.MyHttpTransportSE;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class WebServiceUtil {

	/**
	 * 获得WebService服务端数据的通用函数
	 * 
	 * @param method
	 *            方法名
	 * @param pars
	 *            参数名数组
	 * @param objs
	 *            参数对象数组
	 * @return 返回数据，出错时返回 "-1"
	 */

	public Object getData(String url, String method, String pars[], Object objs[], int timeout) {

		// 带命名空间
		String nameSpace = "http://u.soap-service.example:8180/kmqp/services/";

		SoapObject request = new SoapObject(nameSpace, method);
		// objs must hold at least pars.length entries, and each name pars[i] is paired with
		// objs[i] in order.
		for (int i = 0; i < pars.length; i++) {
			request.addProperty(pars[i], objs[i]);
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		// An empty url selects the default endpoint; a null url would throw here, before the try
		// block.
		if (0 == url.length()) {
			url = "http://u.soap-service.example:8180/kmqp/services/MyOutService?";
		}
		MyHttpTransportSE ht = new MyHttpTransportSE(url, timeout);
		ht.debug = true;

		SoapObject response = null;
		try {
			// The SOAP action is the namespace followed by the method name.
			ht.call(nameSpace + method, envelope);

			response = (SoapObject) envelope.bodyIn;

		} catch (Exception e) {
			e.printStackTrace();
			if (null != envelope && null != envelope.bodyIn) {
				Log.v("web_error", envelope.bodyIn.toString());
			}
			return "-1";
		}

		Object data = null;
		// A null or property-less response yields null, which callers can tell apart from the "-1"
		// error marker.
		if (null != response && 0 != response.getPropertyCount()) {
			data = response.getProperty(0);
		}

		return data;
	}
}
