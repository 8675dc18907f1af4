/*
 * Groups friend models under an uppercase initial taken from the user name, passing that key to a
 * HashList through a KeySort callback. resetHashList swaps in a new, empty grouping that uses the
 * same key rule.
 */
package com.qq.org.friend;

import com.qq.org.friend.util.HashList;
import com.qq.org.friend.util.KeySort;
import com.qq.org.util.model.friend.NewFriendModel;

import net.sourceforge.pinyin4j.PinyinHelper;

public class AssortPinyinList {

	private HashList<String, Object> hashList = new HashList<String, Object>(new KeySort<String, Object>() {

		@Override
		public String getKey(Object obj) {
			NewFriendModel friendUser = (NewFriendModel) obj;
			return getFirstChar(friendUser.getUserName());
		}
	});

	public String getFirstChar(String str) {
		char ch = str.charAt(0);
		String[] array = PinyinHelper.toHanyuPinyinStringArray(ch);
		String key = null;
		if (array != null) {
			// pinyin4j gives lowercase pinyin for a Chinese character, so subtracting 32 turns its
			// first letter to uppercase, for example 'z' becomes 'Z'. Latin letters are uppercased
			// the same way, and any other character maps to "#".
			key = String.valueOf((char) (array[0].charAt(0) - 32));
		} else {
			if (ch >= 'a' && ch <= 'z')
				ch -= 32;
			if (ch >= 'A' && ch <= 'Z') {
				key = String.valueOf(ch);
			} else
				key = "#";
		}
		if (key == null) {
			key = "?";
		}
		return key;
	}

	public HashList<String, Object> getHashList() {
		return hashList;
	}

	public HashList<String, Object> resetHashList() {
		hashList = new HashList<String, Object>(new KeySort<String, Object>() {
			@Override
			public String getKey(Object obj) {
				NewFriendModel friendUser = (NewFriendModel) obj;
				return getFirstChar(friendUser.getUserName());
			}
		});
		return hashList;
	}
}
