/*
 * Sends POST requests through a Volley request queue held in a static field and only logs the
 * outcome. The constructor must run before volleyPost because it creates the queue, and each new
 * instance replaces the queue shared by all instances.
 */
package com.velrovo.obvidex.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * 网络通信类
 */
public class NetConnectionUtils {

	private static RequestQueue queue;// Volley网络请求队列
	public static final String URL = "http://demo.app.example/index.php?s=/home/Ajaxiosadvertising/ios_getallbanner/region_id/358";

	public NetConnectionUtils(Context context) {
		queue = Volley.newRequestQueue(context);
	}

	/**
	 * 向服务器发送post请求，服务器返回的结果只打印到日志中，返回值始终为null。
	 */
	public String volleyPost(String url, final Map<String, String> map) {
		UtfRequest request = new UtfRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.e("成功返回", response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// getMessage may be null, so String.valueOf turns it into the text "null" and the
				// log call always gets a string.
				Log.e("失败返回", String.valueOf(error.getMessage()));
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley sends these key/value pairs as the form-encoded POST body.
				return map;
			}
		};
		// The request runs asynchronously, so the listeners fire later and this method cannot hand
		// back the server's reply.
		queue.add(request);
		return null;

	}

}
