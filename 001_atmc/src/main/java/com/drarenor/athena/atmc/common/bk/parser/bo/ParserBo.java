package com.drarenor.athena.atmc.common.bk.parser.bo;

import lombok.Data;
import net.sf.json.JSONObject;

@Data
public class ParserBo {
    private JSONObject bkInfo;
    private String entityName;

    public ParserBo(JSONObject a0, Object a1) {
        // CTOR-TODO
    }
}
