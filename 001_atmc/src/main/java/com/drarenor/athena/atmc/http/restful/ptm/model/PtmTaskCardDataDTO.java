/*
 * One work item's JSON data, as returned for a backlog's task data.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.Data;
import net.sf.json.JSONObject;

@Data
public class PtmTaskCardDataDTO {
    private JSONObject data;
    private Long workItemId;
}
