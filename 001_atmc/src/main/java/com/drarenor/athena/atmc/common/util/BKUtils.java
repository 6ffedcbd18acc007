package com.drarenor.athena.atmc.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Business-key (bk) helpers. A bk is a map of key fields to values, e.g. {"purchase_no":"3301","purchase_seq":"0001"};
 * its search index ("bkSearch") is a list of {"index": "key:value"} entries, one per leaf value, which the Mongo index
 * "bkSearch.index" covers.
 */
public class BKUtils {

    public static final String INDEX = "index";

    /**
     * The search index of a bk map: one entry "key:value" per leaf, in key order, nested maps flattened by their leaf
     * keys.
     */
    public static List<Map<String, Object>> convertBkIndex(Map bk) {
        List<Map<String, Object>> result = new ArrayList<>();
        collectIndex(recursionToTreeMap(bk), result);
        return result;
    }

    /**
     * The search index of a bk that is a single value.
     */
    public static List<Map<String, Object>> convertBkIndexSimple(Object bk) {
        return Collections.singletonList(Collections.singletonMap(INDEX, String.valueOf(bk)));
    }

    /**
     * The index entry of one key and value, as convertBkIndex writes it.
     */
    public static String indexEntry(Object key, Object value) {
        return key + ":" + value;
    }

    private static void collectIndex(Map<?, ?> map, List<Map<String, Object>> result) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (entry.getValue() instanceof Map) {
                collectIndex((Map<?, ?>) entry.getValue(), result);
            } else {
                result.add(Collections.singletonMap(INDEX, indexEntry(entry.getKey(), entry.getValue())));
            }
        }
    }

    /**
     * A copy of the map sorted by key, nested maps sorted as well, so equal bks always print the same.
     */
    public static TreeMap recursionToTreeMap(Map map) {
        TreeMap<String, Object> result = new TreeMap<>();
        for (Object entryObj : map.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObj;
            Object value = entry.getValue();
            result.put(String.valueOf(entry.getKey()), value instanceof Map ? recursionToTreeMap((Map) value) : value);
        }
        return result;
    }

    /**
     * The top level of the map sorted by key.
     */
    public static Map sortMap(Map map) {
        TreeMap<String, Object> result = new TreeMap<>();
        for (Object entryObj : map.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObj;
            result.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return result;
    }
}
