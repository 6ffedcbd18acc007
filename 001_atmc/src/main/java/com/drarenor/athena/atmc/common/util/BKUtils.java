package com.drarenor.athena.atmc.common.util;

import java.util.TreeMap;
import java.util.Map;
import net.sf.json.JSONObject;

public class BKUtils {

    public static Object convertBkIndex(Map arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public static Object convertBkIndexSimple(Object arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public static TreeMap recursionToTreeMap(JSONObject arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public static Map sortMap(Map arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
