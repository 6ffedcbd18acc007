/*
 * Holds a work item id with its JSON data, a process serial number and a list of task definition
 * codes.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import java.util.List;
import lombok.Data;
import net.sf.json.JSONObject;

@Data
public class ApprovalWorkItemByDataDTO {
    private JSONObject data;
    private String processSerialNumber;
    private List<String> taskDefCodes;
    private Long workItemId;
}
