/*
 * Small string helpers: a non-empty test, escaping of &, < and > for XML text, and trimming that
 * also strips U+3000 full-width spaces.
 */
package com.qq.org.util;

public class StringUtil {

	/**
	 * 字符串不为null且不为空时返回true
	 */
	public static boolean checkStrNull(String str) {
		return str != null && str.length() > 0;
	}

	/**
	 * 转义 & < > ,使用户输入可以放进XML请求中
	 */
	public static String getStringByEscapeBrackets(String str) {
		// & is replaced first; replacing it last would turn "&lt;" into "&amp;lt;". Quotes are
		// left as they are.
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * 去掉首尾空白,包括全角空格
	 */
	public static String trim(String str) {
		return str.replaceAll("^[\\s\u3000]+|[\\s\u3000]+$", "");
	}
}
