/*
 * Checks StringUtil's escaping, trimming and emptiness test and Md5Util's hex digest against fixed
 * inputs with known outputs.
 */
package com.qq.org.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * User text sent inside the XML requests, and the password hash sent by matchLogin.
 */
public class StringUtilTest {

	@Test
	public void userTextIsEscapedForTheXmlRequest() {
		// & first, so an escaped bracket is not escaped twice
		assertEquals("a&lt;b&gt; &amp;lt;", StringUtil.getStringByEscapeBrackets("a<b> &lt;"));
		assertEquals("张三", StringUtil.trim("\u3000 张三 \u3000"));
	}

	@Test
	public void checkStrNullIsTrueOnlyForText() {
		assertFalse(StringUtil.checkStrNull(null));
		assertFalse(StringUtil.checkStrNull(""));
		assertTrue(StringUtil.checkStrNull("0"));
	}

	@Test
	public void md5IsLowercaseHexWithLeadingZeros() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Md5Util.string2MD5("123456"));
		// This expected digest starts with a zero byte, so a hex conversion that drops leading
		// zeros fails here.
		assertEquals("00411460f7c92d2124a67ea0f4cb5f85", Md5Util.string2MD5("363"));
	}
}
