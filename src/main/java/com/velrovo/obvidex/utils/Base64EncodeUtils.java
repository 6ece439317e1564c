/*
 * Encodes a string's UTF-8 bytes as Base64 text with Android's DEFAULT flags.
 */
package com.velrovo.obvidex.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 将字符串用base64编码的方法
 */
public class Base64EncodeUtils {
	public static String Base64Encode(String input) {
		String output = null;
		try {
			output = Base64.encodeToString(input.getBytes("utf-8"),
					Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Stays null only if the UTF-8 encoding is reported unsupported.
		return output;
	}
}
