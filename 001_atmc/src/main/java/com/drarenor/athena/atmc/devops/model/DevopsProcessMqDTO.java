package com.drarenor.athena.atmc.devops.model;

import lombok.Data;

/**
 * A normal process run of an app, sent to the devops platform.
 */
@Data
public class DevopsProcessMqDTO {
    private String tenantId;
    private String appCode;
    private String processSerialNumber;
    private String traceId;
}
