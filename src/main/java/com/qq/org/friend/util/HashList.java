/*
 * Groups values by the key that KeySort derives from each value. Values inside a group keep the
 * order in which they were added. Groups are addressed by position in a key list that follows
 * first appearance until sortKeyComparator reorders it, so sort after all adds and before reading
 * by index.
 */
package com.qq.org.friend.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * @class HashList
 * @Description 按 KeySort 给出的 key 分组的列表：组按 key 排序，组内保持加入的顺序
 */
public class HashList<K, V> {

	private KeySort<K, V> keySort;
	/**
	 * keyArr holds each distinct key once, and map holds the values. The two stay in step because
	 * a key enters both only when its group is first created.
	 */
	private List<K> keyArr = new ArrayList<K>();
	private HashMap<K, List<V>> map = new HashMap<K, List<V>>();

	public HashList(KeySort<K, V> keySort) {
		this.keySort = keySort;
	}

	/**
	 * 加入一个值，放进它的 key 所在的组
	 */
	public void add(V v) {
		K key = keySort.getKey(v);
		List<V> list = map.get(key);
		if (list == null) {
			list = new ArrayList<V>();
			map.put(key, list);
			keyArr.add(key);
		}
		list.add(v);
	}

	/**
	 * 给组排序
	 */
	public void sortKeyComparator(Comparator<K> comparator) {
		// Reorders only the group list; the map and each group's contents are untouched. A later
		// add appends its new key at the end, after the sorted ones.
		Collections.sort(keyArr, comparator);
	}

	/**
	 * 组数
	 */
	public int size() {
		return keyArr.size();
	}

	/**
	 * 第 key 组的第 value 个值
	 */
	public V getValueIndex(int key, int value) {
		// Both arguments are positions, not keys. An index out of range throws
		// IndexOutOfBoundsException from the underlying lists.
		return getValueListIndex(key).get(value);
	}

	/**
	 * 第 key 组的全部值
	 */
	public List<V> getValueListIndex(int key) {
		return map.get(keyArr.get(key));
	}
}
