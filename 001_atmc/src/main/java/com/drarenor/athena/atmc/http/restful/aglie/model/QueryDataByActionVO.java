/*
 * Query body AtdmService.getDataByAction posts to ATDM: BPM data, a business-unit map and an
 * action.
 */
package com.drarenor.athena.atmc.http.restful.aglie.model;

import java.util.Map;
import lombok.Data;
import net.sf.json.JSONObject;

@Data
public class QueryDataByActionVO {
    private JSONObject bpmData;
    private Map<String,String> businessUnit;
    private Object tmAction;
}
