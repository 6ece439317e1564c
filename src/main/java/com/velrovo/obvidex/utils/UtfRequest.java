/*
 * Volley string request that always decodes the response body as UTF-8, ignoring any charset in
 * the headers, while keeping Volley's cache-header parsing; callers supply the POST body by
 * overriding getParams.
 */
package com.velrovo.obvidex.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

/**
 * 以UTF-8解析返回内容的字符串请求，请求体由getParams()生成
 */
public class UtfRequest extends StringRequest {

	public UtfRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			return Response.success(new String(response.data, "utf-8"),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset; Java guarantees UTF-8 support, so this
			// branch does not run in practice.
			return Response.success(new String(response.data),
					HttpHeaderParser.parseCacheHeaders(response));
		}
	}
}
