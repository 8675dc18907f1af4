/*
 * Hashes the string's UTF-8 bytes with MD5 and writes the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.qq.org.util;

import java.security.MessageDigest;

public class Md5Util {

	/**
	 * MD5加密,返回32位小写十六进制字符串
	 */
	public static String string2MD5(String inStr) {
		try {
			byte[] md5Bytes = MessageDigest.getInstance("MD5").digest(inStr.getBytes("UTF-8"));
			StringBuilder hexValue = new StringBuilder();
			for (byte b : md5Bytes) {
				// b & 0xff maps the signed byte into 0..255, so byte -1 becomes 255 and prints as
				// "ff"; 10 gets a leading zero and prints as "0a".
				int val = b & 0xff;
				if (val < 16) {
					hexValue.append("0");
				}
				hexValue.append(Integer.toHexString(val));
			}
			return hexValue.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
