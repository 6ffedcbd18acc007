/*
 * A project record: the project card it belongs to, its definition code, person in charge, process
 * serial number, tenant, creation time and JSON data.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import java.time.LocalDateTime;
import lombok.Data;
import net.sf.json.JSONObject;

@Data
public class PtmProjectRecordDTO {
    private LocalDateTime createdTime;
    private JSONObject data;
    private Long id;
    private String personInCharge;
    private String processSerialNumber;
    private Long projectCardId;
    private String projectDefCode;
    private String tenantId;
}
