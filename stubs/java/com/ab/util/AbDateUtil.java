// Stand-in for AndBase's com.ab.util.AbDateUtil (no registry serves it): a small working replacement.
package com.ab.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AbDateUtil {
	// 按格式取当前时间
	public static String getCurrentDate(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}
}
