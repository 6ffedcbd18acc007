/*
 * Emptiness checks for arrays, collections and maps, with null counting as empty, and a splitter
 * of lists into a set number of parts.
 */
package com.galritor.agile.framework.core.util.datastructure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class JaCollectionUtil {

    private JaCollectionUtil() {
    }

    public static boolean isEmpty(Object[] array) {
        return null == array || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return null == collection || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return null == map || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    /**
     * Splits the list into exactly size parts of near-equal length, in order; parts may be empty.
     */
    public static <T> List<List<T>> splitBySize(List<T> list, int size) {
        // A negative size throws from the ArrayList constructor, and size 0 gives an empty result.
        List<List<T>> parts = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Part i runs from i*n/size to (i+1)*n/size with integer division: 5 items in 2 parts
            // give [0,2) and [2,5); 2 items in 3 parts give [0,0), [0,1) and [1,2).
            parts.add(new ArrayList<>(list.subList(i * list.size() / size, (i + 1) * list.size() / size)));
        }
        return parts;
    }
}
