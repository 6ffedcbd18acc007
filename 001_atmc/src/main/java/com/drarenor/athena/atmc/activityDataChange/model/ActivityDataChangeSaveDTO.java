/*
 * Request body holding changed JSON data for one activity, and its source.
 */
package com.drarenor.athena.atmc.activityDataChange.model;

import lombok.Data;
import net.sf.json.JSONObject;

@Data
public class ActivityDataChangeSaveDTO {
    private Long activityId;
    private JSONObject changeData;
    private String source;
}
