/*
 * Copies every key and value of a json-lib JSONObject into a HashMap, one level deep with values
 * left as they are, and returns the map that BKUtils.sortMap gives back.
 */
package com.drarenor.athena.atmc.util;

import com.drarenor.athena.atmc.common.util.BKUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.json.JSONObject;

public final class DataUtil {

    private DataUtil() {

    }

    public static final Map jsonObject2Map(JSONObject jsonObj) {
        Map map = new HashMap();
        Iterator iter = jsonObj.keySet().iterator();
        Object key;
        while (iter.hasNext()) {
            key = iter.next();
            map.put(key, jsonObj.get(key));
        }
        return BKUtils.sortMap(map);
    }
}
