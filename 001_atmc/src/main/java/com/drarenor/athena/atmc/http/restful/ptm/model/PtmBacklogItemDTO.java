/*
 * A backlog item: backlog and work item ids, task definition code, JSON data and a business-unit
 * string map.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import java.util.Map;
import lombok.Data;
import net.sf.json.JSONObject;

@Data
public class PtmBacklogItemDTO {
    private Long backlogId;
    private Map<String, String> businessUnit;
    private JSONObject data;
    private String taskDefCode;
    private Long workItemId;
}
