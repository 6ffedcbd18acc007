package com.drarenor.athena.atmc.common.bk.parser.metadata;

import java.util.Collection;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractBkMetadataParser {

    /**
     * Builds the metadata of a business-key definition. The definition is
     * {"entityName": "...", "path": "a.b" (optional, where the entity's rows lie in the data), "keys": ["k1", "k2"]
     * (or "k1,k2")}; the result holds the entity name, the path from the root (rootName first) as a list, and the keys
     * as a list.
     */
    public static JSONObject constructMetadata(JSONObject metaObj, String rootName) {
        JSONObject metadata = new JSONObject();
        metadata.put("entityName", metaObj.optString("entityName", ""));
        JSONArray path = new JSONArray();
        if (StringUtils.isNotBlank(rootName)) {
            path.add(rootName);
        }
        for (String step : StringUtils.split(metaObj.optString("path", ""), '.')) {
            path.add(step);
        }
        metadata.put("path", path);
        Object keys = metaObj.opt("keys");
        JSONArray keyArray = new JSONArray();
        if (keys instanceof Collection) {
            ((Collection<?>) keys).forEach(key -> keyArray.add(String.valueOf(key)));
        } else if (keys != null) {
            for (String key : StringUtils.split(String.valueOf(keys), ',')) {
                keyArray.add(key.trim());
            }
        }
        metadata.put("keys", keyArray);
        return metadata;
    }
}
