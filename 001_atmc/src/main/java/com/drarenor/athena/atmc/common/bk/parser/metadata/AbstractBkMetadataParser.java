package com.drarenor.athena.atmc.common.bk.parser.metadata;

import net.sf.json.JSONObject;

public abstract class AbstractBkMetadataParser {

    public static Object constructMetadata(JSONObject metaObj, String rootName) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
