/*
 * Comparator that orders strings alphabetically without regard to case, by delegating entirely to
 * String.compareToIgnoreCase.
 */
package com.qq.org.friend.util;

import java.util.Comparator;

/**
 * @class LanguageComparator_EN
 * @Description 英文排序工具类
 */
public class LanguageComparator_EN implements Comparator<String> {

    /**
     * 英文排序方法（不管大小写）
     */
    @Override
    public int compare(String ostr1, String ostr2) {
        return ostr1.compareToIgnoreCase(ostr2);
    }
}
