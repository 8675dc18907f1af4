package com.qq.org.friend.util;

/**
 * @Interface KeySort
 * @Description 排序接口
 */
public interface KeySort<K, V> {
    /**
     * 获得泛型向量的key值
     *
     * @param var 泛型向量
     */
    public K getKey(V var);
}
