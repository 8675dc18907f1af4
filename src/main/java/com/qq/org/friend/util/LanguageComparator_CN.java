/*
 * Orders strings by their pinyin spelling, ignoring case, so Chinese and Latin names sort together
 * alphabetically.
 */
package com.qq.org.friend.util;

import java.util.Comparator;

/**
 * @class LanguageComparator_CN
 * @Description 中文排序工具类
 */
public class LanguageComparator_CN implements Comparator<String> {

	private CharacterParser characterParser = CharacterParser.getInstance();

	/**
	 * 中文排序方法（按拼音，不管大小写）
	 */
	@Override
	public int compare(String ostr1, String ostr2) {
		// For example, "李四" against "张三" compares "lisi" with "zhangsan", so 李四 comes first.
		return characterParser.getSelling(ostr1).compareToIgnoreCase(characterParser.getSelling(ostr2));
	}
}
