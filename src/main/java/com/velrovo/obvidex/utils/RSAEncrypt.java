/*
 * Encrypts a string with the RSA private key in PRIVATE_KEY and returns the ciphertext as Base64
 * text. On every call the key text is Base64-decoded and rebuilt through a PKCS#8 spec, then used
 * with RSA/ECB/PKCS1Padding in a single doFinal. Any failure is printed and turned into a null
 * result.
 */
package com.velrovo.obvidex.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用应用的RSA私钥加密请求参数，服务器用对应的公钥解密
 */
public class RSAEncrypt {
	/**
	 * Base64 text of a PKCS#8-encoded private key; it is decoded and parsed again on each encrypt
	 * call.
	 */
	private static final String PRIVATE_KEY = "MIICeQIBADANBgkqhkiG9w0BAQEFAASCAmMwggJfAgZCImPDAHbt42BAhWRwaY7eAFKpEu6IGgl7/pBIatxhPcjfkXGKdY0l8BVE6PJRtw/C87/75/v4YBrd2lHdrmHR4JddQl/14h3YQjlZg4ZaSsWGJcdwU3Q80U9L8v6y1Ts3gb+fM5VrSRrWR+DTwybUpP7I1EJCKqHYXyfti4sI4avUUWASJjIQHDCEySHStP6jah3EN2ML8UqNBQNdH/2E/0aVMqXkf+gWQyThZaWwg7xHrIOUbk3Op5440sGB7ZbJkwjyznyqHSCSvvmVjpqKLPolERpvgpbKK+OIEwrnceQQqro2FIW1rH2VBIjWocGoOzaNLbsjpkj94rQbV0/ZPqb5MuKA4RwCMgF56PROLAPeiqSmwJQvDosZ9xsnrAbnKTy3Bqc2jiE0o3nLAk7cvQ9cnfyMeYO7bIDIdER4jZzQJpQfNpubC/NcUewbJIKYTvLZ2ODBqu5q5x7eO2brT+H4QRSA7bdYUueOqGjUL3Hw1L39V5r4RflUEQHo09FYFcivztMYy8VL1NwLPpmLRiJvqzEQVGWhdPqrUTX+Lf11BpInRR+liIZKpZQVY2XWaQCC3i4O8Qc3PlmjA8G1q2zhAfbafM/3QirKbyFtBkXfPHbOWPdXUTEsHFA7g4qr72oCOjWxnF1hHqJ2xarQjn1x1UipSNRI0Ioo6Z6hkvgYaLVQJKojXByE2AKfDh/DMxaFWECSKfBBSxNFshovm5tJIYKshP573JS1UKnitSYm764Y51r8WFT2wqkGnVKLhezmPz06Hy2F66a3qsk4R0eiGTGSpPzkhcFzRQ==";

	/**
	 * 私钥加密，返回Base64编码的密文；null按空字符串加密
	 */
	public static String encryptByPrivate(String data) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// A single doFinal block: with PKCS#1 v1.5 padding the input may be at most the
			// modulus size minus 11 bytes, for example 117 UTF-8 bytes for a 128-byte modulus;
			// longer input throws and the method returns null.
			byte[] bytes = cipher.doFinal((data == null ? "" : data).getBytes("utf-8"));
			// Base64.DEFAULT wraps the output with line breaks every 76 characters, and the
			// receiver must accept that.
			return Base64.encodeToString(bytes, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			// Callers must handle null, which stands for any failure, including input that is too
			// long.
			return null;
		}
	}
}
