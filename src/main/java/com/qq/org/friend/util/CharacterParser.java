/*
 * Converts Chinese text to lowercase, toneless pinyin through pinyin4j, with ü written as v, and
 * lowercases every other character in place. One shared instance holds the output format, which
 * the private constructor configures once. Callers get that instance with getInstance and call
 * getSelling, which walks the input one char at a time.
 */
package com.qq.org.friend.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * @class CharacterParser
 * @Description 汉字转拼音（小写、不带声调，ü 写作 v），其他字符转小写保留
 */
public class CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();

	/**
	 * Set only in the constructor and then read on every lookup, so every caller shares the same
	 * settings.
	 */
	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 把一句话整个转成拼音，如 "张三" -> "zhangsan"（多音字取第一个读音）
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (char ch : chs.toCharArray()) {
			String[] array = null;
			try {
				// pinyin4j returns null for characters that are not Chinese. For a character with
				// several readings it returns all of them, and only the first is kept, so '张'
				// gives "zhang".
				array = PinyinHelper.toHanyuPinyinStringArray(ch, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (array != null && array.length > 0) {
				buffer.append(array[0]);
			} else {
				// Reached for non-Chinese characters and also when the format throws. For example,
				// "A张3" becomes "azhang3". An empty input returns "", and a null input throws
				// NullPointerException at toCharArray.
				buffer.append(Character.toLowerCase(ch));
			}
		}
		return buffer.toString();
	}
}
