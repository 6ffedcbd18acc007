/*
 * An activity read by getActivityRecord; updateActivityData and updateStateData write its two JSON
 * parts separately.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.Data;
import net.sf.json.JSONObject;

@Data
public class PtmActivityRecordDTO {
    private JSONObject data;
    private Long id;
    private JSONObject stateData;
}
