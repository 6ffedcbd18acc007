package com.drarenor.athena.atmc.common.bk.parser.bo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.sf.json.JSONObject;

/**
 * One business key found in a task's data, with the entity it belongs to.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ParserBo {
    private JSONObject bkInfo;
    private String entityName;
}
