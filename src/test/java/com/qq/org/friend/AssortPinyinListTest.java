/*
 * Checks how AssortPinyinList files friend models into its HashList under a first-letter key, and
 * how CharacterParser spells names as pinyin. Both run on plain JVM objects, with no Android
 * screen.
 */
package com.qq.org.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.qq.org.friend.util.CharacterParser;
import com.qq.org.friend.util.HashList;
import com.qq.org.friend.util.LanguageComparator_CN;
import com.qq.org.util.model.friend.NewFriendModel;

/** The friend list's grouping, as PinyinAdapter sorts it, and the pinyin that FriendActivity's search matches. */
public class AssortPinyinListTest {

	@Test
	public void groupsFriendsByFirstLetterInKeyOrder() {
		AssortPinyinList assort = new AssortPinyinList();
		HashList<String, Object> list = assort.getHashList();
		// These six names fall under four keys: "9号" under "#", "bob" under B, "李四" under L, and
		// "张三", "Zoe" and "赵六" all under Z.
		for (String name : new String[] { "张三", "bob", "李四", "9号", "Zoe", "赵六" }) {
			NewFriendModel friend = new NewFriendModel();
			friend.setUserName(name);
			list.add(friend);
		}
		// The keys are in the asserted order only after this sort, and "#" sorts first.
		list.sortKeyComparator(new LanguageComparator_CN());

		assertEquals(4, list.size());
		String[] keys = { "#", "B", "L", "Z" };
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], assort.getFirstChar(((NewFriendModel) list.getValueIndex(i, 0)).getUserName()));
		}
		// Group 3 is Z, which holds three friends.
		assertEquals(3, list.getValueListIndex(3).size());
		assertEquals("Zoe", ((NewFriendModel) list.getValueIndex(3, 1)).getUserName()); // a group keeps the order of adding
	}

	@Test
	public void spellsTheWholeNameInLowercasePinyin() {
		CharacterParser parser = CharacterParser.getInstance();
		assertEquals("zhangsan", parser.getSelling("张三"));
		// Digits pass through unchanged, and the whole result is lowercase.
		assertEquals("lvbu7", parser.getSelling("吕布7"));
		assertEquals("tom", parser.getSelling("Tom"));
		// For this name only the prefix is asserted.
		assertTrue(parser.getSelling("李四").startsWith("lis"));
	}
}
