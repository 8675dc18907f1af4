/*
 * Counts step timestamps per two-minute slot of a day, giving 720 slots. The date part is parsed
 * and then ignored, so timestamps from several days fall into the same slots, and one malformed
 * string throws ParseException and discards all the counts.
 */
package com.garlavan.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 把一天的步数时间(yyyy-MM-dd HH:mm:ss，每步一条)按2分钟分段统计
 */
public class StepDataReader {

	/** 一天的2分钟段数 */
	private static final int SLOTS = 24 * 60 / 2;

	private List<String> timestamps;

	public StepDataReader(List<String> timestamps) {
		this.timestamps = timestamps;
	}

	/**
	 * @return 每个2分钟段的步数，下标i是从i*2分钟开始的一段
	 */
	public int[] getDailyStepDatas() throws ParseException {
		int[] datas = new int[SLOTS];
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Calendar c = Calendar.getInstance();
		for (String t : timestamps) {
			c.setTime(format.parse(t));
			// Minutes since midnight, halved: 13:05:40 gives (13*60+5)/2 = 392.
			datas[(c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) / 2]++;
		}
		return datas;
	}
}
