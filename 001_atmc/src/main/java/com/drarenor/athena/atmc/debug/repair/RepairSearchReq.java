/*
 * Serializable request with an activity code, tenant, start and end times kept as strings, and a
 * JSON object, built with Lombok's builder or either constructor.
 */
package com.drarenor.athena.atmc.debug.repair;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.sf.json.JSONObject;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class RepairSearchReq implements Serializable {
    private String activityCode;
    private String tenantId;
    private String timeStart;
    private String timeEnd;
    private JSONObject bkObject;
}
